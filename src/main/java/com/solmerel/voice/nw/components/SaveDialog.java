/*
 * Collects a file name for a recording, checks whether a record with that name already exists, and
 * asks before overwriting one. It then runs the save off the main thread while a spinning loader
 * replaces the controls. The caller supplies a SaveDialogInterface: save runs on a background
 * thread, and finish then runs on the main thread with the same name. The listener should be set
 * before the user taps a button; without one, the dialog still shows the loader and dismisses, but
 * nothing is saved.
 */
package com.solmerel.voice.nw.components;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.solmerel.voice.nw.R;
import com.solmerel.voice.nw.helpers.FontsHelper;
import com.solmerel.voice.nw.helpers.SaveEffectHelper;

public class SaveDialog extends Dialog {

    /**
     * Initial text for the name field; it must be non-null because onCreate reads its length to
     * place the cursor.
     */
    private String name;
    private SaveDialogInterface mSaveDialogInterface;
    private EditText nameET;
    private ImageView okI, cancelI, progressBarI;
    private Animation loadingAnimation;

    public SaveDialog(Context context, String name) {
        super(context, R.style.Dialog);
        this.name = name;
    }

    public void setSaveDialogInterface(SaveDialogInterface saveDialogInterface) {
        mSaveDialogInterface = saveDialogInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save);

        progressBarI = findViewById(R.id.progressBarI);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate);
        progressBarI.setVisibility(View.GONE);

        nameET = findViewById(R.id.nameET);
        nameET.setTextColor(ContextCompat.getColor(getContext(), R.color.dialogSaveColor));
        nameET.setTypeface(FontsHelper.getInstance(getContext()).getFontMain());
        nameET.setText(name);
        // Puts the cursor after the prefilled text, so typing appends instead of inserting at the
        // start; for example, a name of length 8 gives selection index 8.
        nameET.setSelection(name.length());
        nameET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // getWindow() can be null for a dialog without a window, so the soft input mode is
                // only forced when there is one; this keeps the keyboard shown while the name
                // field has focus.
                if (hasFocus && getWindow() != null) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        cancelI = findViewById(R.id.cancelI);
        cancelI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's cancel is reported only from this button, not from other ways the
                // dialog can close.
                if (mSaveDialogInterface != null) {
                    mSaveDialogInterface.cancel();
                }
                dismiss();
            }
        });
        okI = findViewById(R.id.okI);
        okI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name stops here with a toast; a name of only spaces passes because the
                // text is not trimmed.
                if (nameET.getText().toString().length() == 0) {
                    Toast.makeText(getContext(), getContext().getString(R.string.enterName), Toast.LENGTH_SHORT).show();
                } else {
                    // check name file
                    if (!SaveEffectHelper.getInstance(getContext()).isRecordExists(nameET.getText().toString())) {
                        // save file
                        new WorkTaskSaveRecord().execute(nameET.getText().toString());
                    } else {
                        // show dialog (exists file)
                        new AlertDialog.Builder(getContext())
                                .setTitle(getContext().getString(R.string.fileExists))
                                .setMessage(getContext().getString(R.string.fileExistsDescription))
                                .setPositiveButton(getContext().getString(R.string.notSaveDialogYes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirmation closes before the save starts, and the
                                        // field is read again at this point, so the save uses the
                                        // text present when the user confirms.
                                        dialog.dismiss();
                                        // save file
                                        new WorkTaskSaveRecord().execute(nameET.getText().toString());
                                    }
                                })
                                .setNegativeButton(getContext().getString(R.string.notSaveDialogNo), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining leaves the save dialog open with the name
                                        // unchanged, so the user can pick another one.
                                        dialog.dismiss();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Saves in three steps: onPreExecute on the main thread swaps the controls for the loader,
     * doInBackground calls save with the first argument, and onPostExecute passes the returned
     * name to finish and dismisses. Each tap of OK or of the overwrite confirmation starts a new
     * instance.
     */
    class WorkTaskSaveRecord extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            //Hide keyboard
            View view = getCurrentFocus();
            // getCurrentFocus returns the dialog's focused view; with none there is no window
            // token to hide the keyboard from.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            // Show loader
            okI.setVisibility(View.GONE);
            cancelI.setVisibility(View.GONE);
            // Hiding the buttons as well as the field keeps the user from starting a second save
            // or cancelling during one.
            nameET.setVisibility(View.GONE);
            progressBarI.setVisibility(View.VISIBLE);
            progressBarI.startAnimation(loadingAnimation);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread, so the listener's save must not touch views.
            if (mSaveDialogInterface != null) {
                mSaveDialogInterface.save(strings[0]);
            }
            // Returns the name unchanged so that onPostExecute can hand it to finish.
            return strings[0];
        }

        @Override
        protected void onPostExecute(String result) {
            if (mSaveDialogInterface != null) {
                mSaveDialogInterface.finish(result);
            }
            // Dismisses whether or not a listener was set.
            dismiss();
        }
    }

    public interface SaveDialogInterface {
        void cancel();

        void save(String name);

        void finish(String name);
    }
}
