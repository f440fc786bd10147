/*
 * Loads per-effect lists of index and value pairs from asset files named "effect_<id>.xml" and
 * caches them by effect id. getParamsForEffectsId sets the current id and clears the scratch list.
 * It then either returns the cached list or parses the asset with this object as the SAX handler.
 * Each FilterElement adds an entry to the scratch list, and closing a Filter element copies that
 * list into the cache under the current id. The current id and scratch list are fields of the
 * shared instance, so parse state carries between calls.
 */
package com.solmerel.voice.nw.parsers;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class EffectParamsParser extends DefaultHandler {
	
	private static EffectParamsParser sInstance;
	
	public static synchronized EffectParamsParser getInstance(Context c) {
		if (sInstance == null) {
			sInstance = new EffectParamsParser(c);
		}

		return sInstance;
	}
	public Context context;
	private HashMap<Integer, ArrayList<FilterElement>> effectsParams;
	private StringBuffer currentValue = null;
	int currentEfectId = -1;
	ArrayList<FilterElement> mFilterElements;

	public EffectParamsParser(Context context) {
		currentValue = null;
		effectsParams = new HashMap<>();
		mFilterElements = new ArrayList<>();
		this.context = context;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		currentValue = new StringBuffer();
		if (localName.equalsIgnoreCase("FilterElement")) {
			mFilterElements.add(new FilterElement(Integer.valueOf(attributes.getValue("Index")), Float.valueOf(attributes.getValue("Value"))));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// Only the first closing Filter for an id is cached. Copying the list keeps the cached
		// entry separate from the scratch list, which the next call clears.
		if(localName.equalsIgnoreCase("Filter") && !effectsParams.containsKey(currentEfectId)) {
			ArrayList<FilterElement> filterElements = new ArrayList<>(mFilterElements);
			effectsParams.put(currentEfectId, filterElements);
		}
	}

	@Override
	public void characters(char[] chars, int startIndex, int length) throws SAXException {
		currentValue.append(chars, startIndex, length);
	}



	public ArrayList<FilterElement> getParamsForEffectsId(int effectId) {
		currentEfectId = effectId;
		mFilterElements.clear();
		// Cached lists are returned as the same object each time, so a caller that changes one
		// changes it for later callers too.
		if(effectsParams.containsKey(currentEfectId)) {
			return effectsParams.get(currentEfectId);
		} else {
			AssetManager am = context.getAssets();
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

			try {
				SAXParser saxParser = saxParserFactory.newSAXParser();
				ParserAdapter pa = new ParserAdapter(saxParser.getParser());
				pa.setContentHandler(this);

				try (InputStream inputStream = am.open("effect_" + effectId + ".xml")) {
					pa.parse(new InputSource(inputStream));
					// Returns null if the file closed no Filter element, since nothing was cached
					// for this id.
					return effectsParams.get(effectId);
				
				} catch ( IOException e) {
					// A missing asset, a read error, parser setup failure or a SAX error all give
					// null, and nothing is cached, so the next call for the same id tries again.
					return null;
				}
			} catch (ParserConfigurationException e) {
				return null;
			} catch (SAXException e) {
				return null;
			}

		}

	}

	/**
	 * Declared as an inner class, so each element keeps a reference to the parser that made it.
	 */
	public class FilterElement {
		int indexOfCustomEffectComponent;
		float value;

		public FilterElement(int index, float value){
			this.indexOfCustomEffectComponent = index;
			this.value = value;
		}

		public int getIndexOfCustomEffectComponent() {
			return indexOfCustomEffectComponent;
		}

		public float getValue() {
			return value;
		}
	}
}
