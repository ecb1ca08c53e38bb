/*
 * Parses a configuration JSON string in the constructor and keeps the raw text for request
 * reports. Missing extra fields default to 0, so a missing refreshTime turns refresh off. A
 * missing rations array, an entry that is not an object, or a ration without an integer type
 * throws JSONException, and no ConfigData is made.
 */
package cc.mirivan.android.controller.adsmogoconfigsource;

import cc.mirivan.android.model.obj.Extra;
import cc.mirivan.android.model.obj.Ration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One configuration as the server sent it: its raw text, its Extra and its rations.
 */
public class ConfigData {
	private final String data;
	private final Extra extra = new Extra();
	private final List<Ration> rations = new ArrayList<Ration>();

	public ConfigData(String data) throws JSONException {
		this.data = data;
		JSONObject json = new JSONObject(data);
		JSONObject extraJson = json.optJSONObject("extra");
		if (extraJson != null) {
			extra.transition = extraJson.optInt("transition");
			extra.transitionResult = extraJson.optInt("transitionResult");
			extra.closeAdOn = extraJson.optInt("closeAdOn");
			extra.refreshTime = extraJson.optInt("refreshTime");
		}
		JSONArray rationsJson = json.getJSONArray("rations");
		for (int i = 0; i < rationsJson.length(); i++) {
			JSONObject rationJson = rationsJson.getJSONObject(i);
			Ration ration = new Ration();
			ration.nid = rationJson.optString("nid");
			ration.type = rationJson.getInt("type");
			ration.name = rationJson.optString("name");
			ration.key = rationJson.optString("key");
			// A missing weight is 0, which leaves the ration out of RationManager's choices.
			ration.weight = rationJson.optDouble("weight", 0);
			// A missing priority is 0, which sorts before all positive priorities.
			ration.priority = rationJson.optInt("priority");
			ration.timeOut = rationJson.optInt("timeout");
			// Only an s2s value of 1 counts as true.
			ration.isS2s = rationJson.optInt("s2s") == 1;
			rations.add(ration);
		}
	}

	public String getData() {
		return data;
	}

	public Extra getExtra() {
		return extra;
	}

	public List<Ration> getRations() {
		// A read-only view, so callers cannot change the parsed list.
		return Collections.unmodifiableList(rations);
	}
}
