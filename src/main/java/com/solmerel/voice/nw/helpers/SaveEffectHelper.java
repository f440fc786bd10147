/*
 * Stores recorded sounds and their effect settings in a private SharedPreferences file named
 * "vcefrec". The "vcefname" key holds the record names joined with ';'. Each name maps to a file
 * path, and the "eid" and "sampR" keys under that name hold its effect id and sample rate. Each
 * path maps to its amplitude points, and each name also has two custom-effect keys. saveRecord and
 * saveCustomEffectParamsForRecordName write these entries and the getters read them back.
 * deleteRecord removes a name, and it deletes the file and its points only when no remaining name
 * uses the same path. All writes go through one editor created in the constructor and are
 * committed at the end of each writing method.
 */
package com.solmerel.voice.nw.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solmerel.voice.nw.models.ComponentCustomEffectItem;
import com.solmerel.voice.nw.models.HeaderCustomEffectItem;

import java.util.ArrayList;

public class SaveEffectHelper {
	
	/**
	 * Created on the first getInstance call, so the Context passed then is the one whose
	 * preferences every later caller shares.
	 */
	private static SaveEffectHelper sInstance;
	
	public static synchronized SaveEffectHelper getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new SaveEffectHelper(c);
		}

		return sInstance;
	}
	
	SharedPreferences sharedPref;
	/**
	 * Made once and reused by every writing method, so any edit still pending is flushed by
	 * whichever method commits next.
	 */
	SharedPreferences.Editor sharedEditor;
	
	public SaveEffectHelper(Context context) {
		sharedPref = context.getSharedPreferences("vcefrec", Context.MODE_PRIVATE);
		sharedEditor = sharedPref.edit();
	}
	
	/**
	 * deleteRecord stores an empty string once the last name is removed, so this becomes false
	 * again after that.
	 */
	public boolean checkIfMyRecordingExsists() {
		String recordNames = sharedPref.getString("vcefname", "");
		if(recordNames.length() > 0){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Reads the stored list fresh on every call and drops empty pieces, e.g. "a;b;" becomes [a,
	 * b].
	 */
	public ArrayList<String> loadRecordNames() {

		String recordNames = sharedPref.getString("vcefname", "");

		ArrayList<String> recNames = new ArrayList<>();
		if (recordNames.length() > 0) {
			String[] namesAux = recordNames.split(";");
			for (int i = 0; i < namesAux.length; i++) {

				if (namesAux[i].length() > 0) {
					recNames.add(namesAux[i]);
				}
			}
		}
		return recNames;
	}



	public boolean isRecordExists(String recName) {
		ArrayList<String> recNames = loadRecordNames();
		return recNames.contains(recName);
	}


	/**
	 * Points are keyed by the path rather than the name, so names saved with the same path share
	 * one points list. A name already in the list is not appended again, so re-saving it only
	 * overwrites its path, effect id and sample rate. For example, points [3, 7] are stored as
	 * "3;7".
	 */
	public void saveRecord(String recName,String recPath,ArrayList<Integer> fmod_points, int effectId, int vcSampleRate) {
		Log.d("logicZaSave", recPath);
		String ampPoints = "";

		for (int i = 0; i < fmod_points.size(); i++) {
			ampPoints += String.valueOf(fmod_points.get(i));
			ampPoints += ";";
		}

		// Strips the separator left after the last point so the string splits back into exactly
		// the saved values.
		if (ampPoints.length() > 0) {
			if(ampPoints.charAt(ampPoints.length() - 1) == ';') {
				ampPoints = ampPoints.substring(0, ampPoints.length() - 1);
			}
		}

		sharedEditor.putString(recPath, ampPoints);

		String recordName = sharedPref.getString("vcefname", "");
		if(loadRecordNames().contains(recName) == false){
			recordName += recName;
			recordName += ";";
			sharedEditor.putString("vcefname", recordName);
		}
		sharedEditor.putString(recName, recPath);
		sharedEditor.putInt(recName + "eid",effectId);
		sharedEditor.putInt(recName + "sampR",vcSampleRate);

		sharedEditor.commit();
	}

	/**
	 * Names that are not in the list are ignored. For a listed name, the file and its points key
	 * are removed only if no other remaining name maps to the same path, compared ignoring case.
	 * Otherwise only the name's own keys are dropped.
	 */
	public void deleteRecord(Context context, String recNameToDelete){
		ArrayList<String> names = loadRecordNames();
		if(names.contains(recNameToDelete)){
			names.remove(recNameToDelete);

			String pathDelete = sharedPref.getString(recNameToDelete, "");
			String namesString = "";
			boolean exsist = false;
			// Rebuilds the list with a trailing ';' after each name, the same layout saveRecord
			// appends.
			for(int i=0;i<names.size(); i++){
				namesString += names.get(i);
				namesString += ";";
				String recpath = sharedPref.getString(names.get(i), "");
				if(recpath.equalsIgnoreCase(pathDelete)){
					exsist = true;
				}
			}
			sharedEditor.putString("vcefname", namesString);
			if (exsist == false){
				///remove file and value for path
				FileHelper.deleteRecFIle(FileHelper.filePathForFileName(context, pathDelete));
				sharedEditor.remove(pathDelete);
			}
			sharedEditor.remove(recNameToDelete);
			sharedEditor.remove(recNameToDelete+"eid");
			sharedEditor.remove(recNameToDelete+"sampR");
			sharedEditor.commit();
		}
	}



	/**
	 * Follows two lookups, name to path and then path to points. It returns an empty list when no
	 * points are stored.
	 */
	public ArrayList<Integer> getAmpPointsForRecordName(String recordName) {
		String path = sharedPref.getString(recordName, "");
		String points = sharedPref.getString(path, "");

		ArrayList<Integer> fmodPoints = new ArrayList<>();
		if (points.length() > 0) {

			String[] pointsAux = points.split(";");
			for (int i = 0; i < pointsAux.length; i++) {
				fmodPoints.add(Integer.valueOf(pointsAux[i]));
			}
		}

		return fmodPoints;
	}

	public String getSoundPathForRecordName(Context context, String recordName) {
		String path = sharedPref.getString(recordName, "");
		return FileHelper.filePathForFileName(context, path);
	}

	public int getEffectIdForRecordName(String recordName) {
		// Returns -1 when no effect id was saved for the name; the sample rate below falls back to
		// 44100 in the same case.
		return sharedPref.getInt(recordName + "eid", -1);
	}

	public int getSampleRateForRecordName(String recordName) {
		return sharedPref.getInt(recordName + "sampR", 44100);
	}

	/**
	 * Items are split by type into two separate strings: header items become 1 or 0 for their
	 * checked state, and component items become their raw value from getValueForFmod. Items of
	 * other types are skipped. For example, [checked header, component, unchecked header] stores
	 * the flags "1;0" and one value. The position of each item in the list is what links it to its
	 * stored entry.
	 */
	public void saveCustomEffectParamsForRecordName(String recname, ArrayList<Object> customEffects) {
		String customeEffectParaam = "";
		String headerIncatedParam = "";

		for (int i = 0; i < customEffects.size(); i++) {
			if (customEffects.get(i) instanceof HeaderCustomEffectItem) {
				if (((HeaderCustomEffectItem) customEffects.get(i)).isChecked()) {
					headerIncatedParam += String.valueOf(1);
				} else {
					headerIncatedParam += String.valueOf(0);
				}
				headerIncatedParam += ";";
			} else if (customEffects.get(i) instanceof ComponentCustomEffectItem) {
				customeEffectParaam += String.valueOf(((ComponentCustomEffectItem) customEffects.get(i)).getValueForFmod());
				customeEffectParaam += ";";
			}
		}

		if (customeEffectParaam.length() > 0) {
			if (customeEffectParaam.charAt(customeEffectParaam.length() - 1) == ';') {
				customeEffectParaam = customeEffectParaam.substring(0, customeEffectParaam.length() - 1);
			}
		}

		if (headerIncatedParam.length() > 0) {
			if (headerIncatedParam.charAt(headerIncatedParam.length() - 1) == ';') {
				headerIncatedParam = headerIncatedParam.substring(0, headerIncatedParam.length() - 1);
			}
		}

		sharedEditor.putString(recname + "vceffparams", customeEffectParaam);
		sharedEditor.putString(recname + "vceffhedinc", headerIncatedParam);
		sharedEditor.commit();
	}

	/**
	 * Restores by position: the nth header gets the nth flag and the nth component gets the nth
	 * value, passed through setValue to turn it back into a percent. Nothing changes unless both
	 * strings are non-empty. Once the stored entries run out, later items keep their current
	 * state. A 0 flag leaves a header as it was rather than unchecking it. The items are changed
	 * in place and the same list is returned.
	 */
	public ArrayList<Object> getCustomEffectItemForRecName(String recName, ArrayList<Object> customEffects) {
		String params = sharedPref.getString(recName + "vceffparams", "");
		String incatedParam = sharedPref.getString(recName + "vceffhedinc", "");

		if (params.length() > 0 && incatedParam.length() > 0) {
			String[] paramsAux = params.split(";");
			String[] indicateAux = incatedParam.split(";");
			if (paramsAux != null && incatedParam != null) {
				int presentIndex = 0;
				int paramIndex = 0;
				for (int idx = 0; idx < customEffects.size(); idx ++) {
					if(customEffects.get(idx) instanceof HeaderCustomEffectItem) {
						if(presentIndex < indicateAux.length) {
							if (Integer.valueOf(indicateAux[presentIndex]) == 1) {
								((HeaderCustomEffectItem) customEffects.get(idx)).setIsChecked(true);
							}
							presentIndex++;
						}
					} else if (customEffects.get(idx) instanceof ComponentCustomEffectItem) {
						if(paramIndex < paramsAux.length) {
							((ComponentCustomEffectItem) customEffects.get(idx)).setValue(Float.valueOf(paramsAux[paramIndex]));
							paramIndex++;
						}
					}
				}
			}
		}


		return customEffects;
	}
}
