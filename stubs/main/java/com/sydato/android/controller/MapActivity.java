// Stand-in for the guide's map screen: a map renderer can't be had here, so the screen lists
// the pins that PinDropper dropped, by name, in the order given.
package com.sydato.android.controller;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView pins = new ListView(this);
        pins.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getIntent().getStringArrayListExtra(PinDropper.NAMES)));
        setContentView(pins);
    }
}
