/*
 * Shows a help screen as one list of header and item rows, with each header followed by its items.
 * onCreate binds the view, restyles the title, builds the rows in display order and hands them to
 * BuyHelpMoreListAdapter. A click listener maps the tapped row's position to an action that either
 * opens a page in a browser or starts a tutorial through IntentHelper. The position constants
 * therefore depend on the exact order in which rows are added below.
 */
package com.norvatra.spike.app.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.norvatra.spike.app.R;
import com.norvatra.spike.app.SpikeApplication;
import com.norvatra.spike.app.utils.IntentHelper;
import com.norvatra.spike.app.utils.TypefaceHelper;
import com.norvatra.spike.app.utils.activities.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

public class BuyHelpMoreActivity extends AbstractActivity {

    /**
     * Positions count from zero over headers and items alike: 0 is the web header, 1 the website
     * row, 5 the intro tutorial, 6 the laser tutorial and 8 the manual row.
     */
    private static final int INDEX_WEB = 1;
    private static final int INDEX_INTRO_TUTORIAL = 5;
    private static final int INDEX_LASER_TUTORIAL = 6;
    private static final int INDEX_MANUAL = 8;

    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_help_more);
        // Must follow setContentView, because binding looks for the list view in the layout set
        // just above.
        ButterKnife.bind(this);
        initCustomFonts();
        final List<BuyHelpMoreListAdapter.BuyHelpMoreListRow> buyHelpMoreListRows = new ArrayList<BuyHelpMoreListAdapter.BuyHelpMoreListRow>();
        //add in order rows will display
        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.HeaderRow(getString(R.string.buy_help_more_web_header)));
        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.ItemRow(getString(R.string.buy_help_more_website)));

        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.HeaderRow(getString(R.string.buy_help_more_online_tools_header)));
        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.ItemRow(getString(R.string.buy_help_more_online_tools_url)));

        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.HeaderRow(getString(R.string.buy_help_more_tutorials_header)));
        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.ItemRow(getString(R.string.buy_help_more_intro_tutorial)));
        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.ItemRow(getString(R.string.buy_help_more_align_laser_tutorial)));

        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.HeaderRow(getString(R.string.buy_help_more_manual_header)));
        buyHelpMoreListRows.add(new BuyHelpMoreListAdapter.ItemRow(getString(R.string.buy_help_more_manual_row)));
        //end rows

        BuyHelpMoreListAdapter buyHelpMoreListAdapter = new BuyHelpMoreListAdapter(this, buyHelpMoreListRows);
        // The adapter marks header rows as disabled, so only item rows reach the click listener
        // below.
        listView.setAdapter(buyHelpMoreListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is the index into buyHelpMoreListRows. Any position without a case
                // falls through the switch with no action.
                switch (position) {
                    case INDEX_WEB:
                        onStanleyWebPressed();
                        break;
                    case INDEX_INTRO_TUTORIAL:
                        onIntroTutorialPressed();
                        break;
                    case INDEX_LASER_TUTORIAL:
                        onLaserTutorialPressed();
                        break;
                    case INDEX_MANUAL:
                        onManualPressed();
                }
            }
        });

    }

    public void initCustomFonts() {
        // The title is only restyled when an action bar exists and SpikeApplication.isSMP() is
        // true; otherwise the default title stays.
        if (getActionBar() != null && SpikeApplication.isSMP()) {
            SpannableString s = TypefaceHelper.getInstance().getTypefaceSpan(getString(R.string.action_bar_typeface), getTitle());
            getActionBar().setTitle(s);
        }
    }

    private void onStanleyWebPressed() {
        // The address comes from a string resource and opens in whichever app handles ACTION_VIEW
        // for that URI.
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_url)));
        startActivity(launchBrowser);
    }

    private void onIntroTutorialPressed() {
        IntentHelper.launchCenterLaserTutorial(this);
    }

    private void onLaserTutorialPressed() {
        IntentHelper.launchCenterLaserTutorial(this);
    }

    private void onManualPressed() {
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.buy_help_more_manual_url)));
        startActivity(launchBrowser);
    }
}
