/** Stand-in for the host game "Thief Run": the activity the splash jumps into, showing the word "Game". */
package com.rocking.games.thiefrun;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView word = new TextView(this);
		word.setText("Game");
		word.setTextColor(Color.WHITE);
		word.setTextSize(36);
		word.setGravity(Gravity.CENTER);
		word.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		setContentView(word);
	}
}
