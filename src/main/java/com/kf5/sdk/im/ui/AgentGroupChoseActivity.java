/*
 * Screen that shows a fixed list of agent-group options handed in by the launching intent, one
 * title-and-description row per option. initWidgets reads the list, wraps it in an adapter, and
 * sets up the refresh layout and list view in one builder chain. Row taps go to
 * AgentGroupItemClickListener, which gets both this activity and the adapter.
 */
package com.kf5.sdk.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.kf5.sdk.R;
import com.kf5.sdk.im.entity.SelectAgentGroupItem;
import com.kf5.sdk.system.base.BaseKf5Activity;
import com.kf5.sdk.system.base.BaseListAdapter;
import com.kf5.sdk.system.entity.RefreshLayoutConfig;
import com.kf5.sdk.system.entity.TitleBarProperty;
import com.scwang.smartrefresh.layout.a.j;

import java.util.ArrayList;
import java.util.List;

public class AgentGroupChoseActivity extends BaseKf5Activity {
    /**
     * Intent extra key under which the caller must put a parcelable ArrayList of
     * SelectAgentGroupItem.
     */
    public static final String OPTIONS_LIST_KEY = "options_list";

    @Override
    protected int getLayoutResId() {
        return R.layout.kf5_layout_refresh_listview;
    }

    @Override
    protected TitleBarProperty getTitleBarProperty() {
        return new TitleBarProperty.Builder()
                .setTitleContent(getString(R.string.kf5_select_question))
                .setRightViewVisible(false)
                .build();
    }

    @Override
    protected void initWidgets() {
        super.initWidgets();
        // The list is passed to the adapter as read from the intent, with no filtering or sorting.
        final ArrayList<SelectAgentGroupItem> questionList = getIntent().getParcelableArrayListExtra(OPTIONS_LIST_KEY);
        final AgentGroupAdapter adapter = new AgentGroupAdapter(this, questionList);
        final j refreshLayout = (j) findViewById(R.id.kf5_refreshLayout);
        final ListView listView = (ListView) findViewById(R.id.kf5_listView);
        // Pull-to-refresh and load-more are both switched off, so the refresh layout only hosts
        // the list; commitWithSetAdapter ends the chain and attaches the adapter to the list view.
        RefreshLayoutConfig
                .start()
                .with(this)
                .withListView(listView)
                .listViewDivider(getResources().getDrawable(R.drawable.kf5_divider_inset_left_16))
                .listViewDividerHeight(1)
                .listViewItemClickListener(new AgentGroupItemClickListener(this, adapter))
                .withRefreshLayout(refreshLayout)
                .refreshLayoutEnableRefreshAndLoadMore(false, false)
                .commitWithSetAdapter(adapter);
    }

    class AgentGroupAdapter extends BaseListAdapter<SelectAgentGroupItem> {
        public AgentGroupAdapter(Context context, List<SelectAgentGroupItem> list) {
            super(context, list);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GroupItemHolder holder;
            // Only a new row is inflated and has its TextViews looked up; a recycled row reuses
            // the holder saved in its tag, so findViewById runs once per row view.
            if (view == null) {
                holder = new GroupItemHolder();
                view = inflateLayout(R.layout.kf5_select_agent_list_item, viewGroup);
                holder.tvTitle = (TextView) view.findViewById(R.id.kf5_select_group_list_item_title);
                holder.tvDescription = (TextView) view.findViewById(R.id.kf5_select_group_list_item_description);
                view.setTag(holder);
            } else {
                holder = (GroupItemHolder) view.getTag();
            }
            SelectAgentGroupItem groupItem = getItem(i);
            // A null item leaves the recycled row showing whatever texts it held before.
            if (groupItem != null) {
                holder.tvDescription.setText(groupItem.getDescription());
                holder.tvTitle.setText(groupItem.getTitle());
            }
            return view;
        }

        /**
         * Caches a row's two TextViews in the view tag.
         */
        private class GroupItemHolder {
            TextView tvTitle;
            TextView tvDescription;
        }
    }
}
