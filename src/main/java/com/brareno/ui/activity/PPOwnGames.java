package com.brareno.ui.activity;

import android.graphics.drawable.BitmapDrawable;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPGameAdapter;
import com.brareno.ui.widget.PPGameItem;
import com.brareno.ui.widget.RectangleListView;

import java.util.List;

/**
 * 내 게임: the games of the member, a page at a time.
 */
public class PPOwnGames extends PPTitleActivity {

    private PPGameAdapter gameAdapter;

    @Override
    void init() {
        setTitle(getString(R.string.pp_own_games));

        RectangleListView appList = (RectangleListView) findViewById(R.id.pp_own_games_list);
        gameAdapter = new PPGameAdapter(getApplicationContext(), R.layout.pp_row_common_list) {
            @Override
            protected boolean showArrow() {
                return false;
            }
        };
        gameAdapter.setListViewHeightAutoChange(appList);
        gameAdapter.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam paging) {
                loadGames(paging);
            }
        });
        appList.setAdapter(gameAdapter);

        reloadData();
    }

    @Override
    int getContentId() {
        return R.layout.pp_own_games;
    }

    @Override
    protected void reloadData() {
        showLoadingSplash();
        gameAdapter.clear();
        loadGames(new PagingParam(0, 20));
    }

    private void loadGames(PagingParam paging) {
        PPCore.getInstance().getMemberAppList(gameAdapter.new MoreApiCallback<App>() {
            @Override
            public void addItem(List<App> apps) {
                stopLoadingSplash();
                BitmapDrawable icon = Utility.getBitmapDrawable(R.drawable.pp_loading_icon_game, getResources());
                for (App app : apps) {
                    gameAdapter.add(new PPGameItem(app, icon, getResources().getDimensionPixelSize(R.dimen.pp_img_profile_middle)));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                gotoError(e);
            }
        }, 0, paging);
    }
}
