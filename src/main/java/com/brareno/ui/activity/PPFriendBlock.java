package com.brareno.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ContactFriend;
import com.brareno.core.internal.model.ContactPagingList;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.JSONManager;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPLabelValueAdapter;
import com.brareno.ui.widget.PPLabelValueItem;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

/**
 * 차단 친구 목록: the member's friends, a page at a time, each with its block state. A tap on a friend blocks or
 * unblocks it; closing the screen tells the game (view_kind 2).
 */
public class PPFriendBlock extends PPTitleActivity {

    private PPLabelValueAdapter<FriendItem> friendAdapter;

    @Override
    void init() {
        setTitle(getString(R.string.pp_friend_block));

        RoundedRectListView friendList = (RoundedRectListView) findViewById(R.id.pp_friend_block_list);
        friendAdapter = new PPLabelValueAdapter<FriendItem>(getApplicationContext());
        friendAdapter.setListViewHeightAutoChange(friendList);
        friendAdapter.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMore(PagingParam paging) {
                loadFriends(paging);
            }
        });
        friendList.setAdapter(friendAdapter);
        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setBlock(friendAdapter.getItem(position));
            }
        });

        reloadData();
    }

    @Override
    int getContentId() {
        return R.layout.pp_friend_block;
    }

    @Override
    protected void reloadData() {
        showLoadingSplash();
        friendAdapter.clear();
        loadFriends(new PagingParam(0, 20));
    }

    private void loadFriends(PagingParam paging) {
        final ApiCallback<PagingList<ContactFriend>> more = friendAdapter.new MoreApiCallback<ContactFriend>() {
            @Override
            public void addItem(List<ContactFriend> friends) {
                stopLoadingSplash();
                for (ContactFriend friend : friends) {
                    friendAdapter.add(new FriendItem(friend));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                gotoError(e);
            }
        };
        PPCore.getInstance().listFriendAll(new ApiCallbackAdapter<ContactPagingList<ContactFriend>>() {
            @Override
            public void onPrepare() {
                more.onPrepare();
            }

            @Override
            public void onSuccess(ContactPagingList<ContactFriend> page) {
                more.onSuccess(page);
            }

            @Override
            public void onError(Throwable e) {
                more.onError(e);
            }
        }, paging);
    }

    private void setBlock(final FriendItem item) {
        PPCore.getInstance().setFriendBlock(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                item.block = !item.block;
                friendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                gotoError(e);
            }
        }, item.friend.getMemberId(), !item.block);
    }

    @Override
    public void finish() {
        super.finish();
        JSONManager.invokeOnViewClose(2);
    }

    class FriendItem implements PPLabelValueItem {
        final ContactFriend friend;
        boolean block;

        FriendItem(ContactFriend friend) {
            this.friend = friend;
            this.block = friend.isBlock();
        }

        @Override
        public String getLabel() {
            return friend.getNickname();
        }

        @Override
        public String getValue() {
            return getString(block ? R.string.pp_friend_blocked : R.string.pp_friend_not_blocked);
        }

        @Override
        public boolean showArrow() {
            return false;
        }
    }
}
