/*
 * Builds a RationManager from a JSON list of rations and checks how it picks them. The initial
 * request chooses at random by weight. Follow-up requests walk the untried rations by priority
 * until none is left. A ration of weight zero counts as no ration.
 */
package cc.mirivan.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cc.mirivan.AdsTestBase;
import cc.mirivan.android.controller.adsmogoconfigsource.AndroidConfigCenter;
import cc.mirivan.android.controller.adsmogoconfigsource.ConfigData;
import cc.mirivan.android.model.obj.Ration;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;

public class RationManagerTest extends AdsTestBase {

	private static RationManager manager(String rations) throws JSONException {
		AndroidConfigCenter center = new AndroidConfigCenter();
		center.adsMogoConfigDataList.setCurConfigData(new ConfigData("{\"rations\":[" + rations + "]}"));
		return new RationManager(center);
	}

	private static String ration(String name, double weight, int priority) {
		return "{\"type\":9,\"name\":\"" + name + "\",\"weight\":" + weight + ",\"priority\":" + priority + "}";
	}

	@Test
	public void initialRequestPicksByWeightAndNeverAWeightOfZero() throws JSONException {
		RationManager manager = manager(ration("a", 75, 2) + "," + ration("b", 25, 1) + "," + ration("off", 0, 0));
		Map<String, Integer> picks = new HashMap<String, Integer>();
		for (int i = 0; i < 4000; i++) {
			picks.merge(manager.getNextRation(true).name, 1, Integer::sum);
		}
		assertFalse(picks.containsKey("off"));
		// 4000 picks with weights 75 and 25 should come to about 3000 and 1000; 200 either way
		// leaves room for chance.
		assertEquals(3000, picks.get("a"), 200);
		assertEquals(1000, picks.get("b"), 200);
	}

	@Test
	public void followUpsTakeTheNextPriorityNotTriedThenNone() throws JSONException {
		RationManager manager = manager(ration("third", 1, 3) + "," + ration("first", 1, 1) + "," + ration("second", 1, 2));
		Ration initial = manager.getNextRation(true);
		StringBuilder order = new StringBuilder(initial.name);
		for (Ration next = manager.getNextRation(false); next != null; next = manager.getNextRation(false)) {
			order.append(',').append(next.name);
		}
		String rest = order.substring(initial.name.length());
		// Removes the initial pick from the priority order: an initial "second" leaves
		// ",first,third".
		assertEquals(",first,second,third".replace("," + initial.name, ""), rest);
		assertNull(manager.getNextRation(false));
		assertEquals("a new initial request starts over", 3, countAfterInitial(manager));
	}

	private static int countAfterInitial(RationManager manager) {
		// A fresh initial request resets what has been tried, so it and the follow-ups give all
		// three rations again.
		int count = manager.getNextRation(true) == null ? 0 : 1;
		while (manager.getNextRation(false) != null) {
			count++;
		}
		return count;
	}

	@Test
	public void noRationsWithoutWeight() throws JSONException {
		assertFalse(manager(ration("off", 0, 1)).hasRations());
		assertNull(manager(ration("off", 0, 1)).getNextRation(true));
		// Any weight above zero counts, 0.5 included.
		assertTrue(manager(ration("on", 0.5, 1)).hasRations());
	}
}
