// Stands in for MapActivity of the MapABC map SDK (not in any registry): a plain Activity.
package com.mapabc.mapapi;

import android.app.Activity;

public class MapActivity extends Activity {
}
