package rw.mobit.gushimisha;

import android.support.v4.app.FragmentActivity;

/**
 * The main screen type of the second book, whose entries are numbered from 438 in res/raw
 * (GridFragment and SearchEngine shift its numbers by 437).
 */
public class MainAgakizaActivity extends FragmentActivity {
}
