/*
 * Shows the user's block list in a swipe-to-reveal list and removes a user when a row is
 * dismissed. Loading fetches the list on a worker thread and stores it through saveNativeShields.
 * mHandler then rebuilds the adapter from getNativeShields, so the screen always shows the stored
 * copy rather than the network result. A dismiss sends an unshield request for that user's
 * getUrlId and drops the row at once. After the request, the stored list is refreshed and redrawn,
 * so a failed delete brings the row back.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.ShieldListAdapter;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.model.AppException;
import com.belvarel.NanshaYinXiang.model.RequestShield;
import com.belvarel.NanshaYinXiang.model.UserModel;
import com.belvarel.NanshaYinXiang.view.swipelistview.BaseSwipeListViewListener;
import com.belvarel.NanshaYinXiang.view.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 屏蔽列表页
 */
public class ShieldActivity extends ActivityBase {

    private final int WHAT_BLACK_LIST      = 1;
    private final int WHAT_GET_DATA_FAILED = 2;
    private final int WHAT_GET_DATA_ERROR  = 3;
    private final int WHAT_DELETE          = 4;
    private final int WHAT_DELETE_ERROR    = 5;

    /**
     * The same list object the adapter displays; onDismiss removes from it directly before the
     * server answers.
     */
    private ArrayList<UserModel> shieldList;

    private SwipeListView   shieldListView;
    private ShieldListAdapter  shielAdapter;
    private int            leftOffset = 400;

    @Override
    protected void init() {
        setContentView(R.layout.activity_shield_layout);
        super.init();
        shieldListView = (SwipeListView)findViewById(R.id.shiled_listview);
        // Starts with no list; rows appear only after setData runs from mHandler.
        shielAdapter   = new ShieldListAdapter(this, null, shieldListView);
        shieldListView.setAdapter(shielAdapter);
        shieldListView.setSwipeListViewListener(new MyListViewListener());

        //swipe mode
        shieldListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);

        // Left
        shieldListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);

        // 为什么不能直接用getDeleteButtonWidth()呢，因为第一次getDeleteButtonWidth() = 0，之后才能获得真实值
        leftOffset = getDeviceWidth() - dip2px(this, 90);
        // Example: a 1080 px wide screen at density 3 gives 1080 - 270 = 810 px.
        shieldListView.setOffsetLeft( leftOffset );

        shieldListView.setAnimationTime(0);
        shieldListView.setSwipeOpenOnLongPress(false);

        setHeader();
        // Runs last, after the adapter, listener and swipe settings are in place.
        getBlackList();
    }

    private void setHeader() {

        // header部分
        mHeaderTitle.setVisibility(View.VISIBLE);
        mHeaderTitle.setText(R.string.shield_title_str);
        mHeaderBack.setVisibility(View.VISIBLE);
        mHeaderDo.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取列表
     */
    private void getBlackList() {

        // Without network nothing is fetched and the list stays empty.
        if (checkNetwork()) {
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    try {
                        List<UserModel> blackList = AppHandler.getInstance().getShieldList();
                        // A null list is treated as a server failure and gets an exception built
                        // here, so the handler's failure toast shows.
                        if (blackList != null) {
                            AppHandler.getInstance().saveNativeShields(blackList);
                            msg.what = WHAT_BLACK_LIST;
                            msg.obj  = blackList;
                        } else {
                            msg.what = WHAT_GET_DATA_FAILED;
                            msg.obj  = new Exception("服务器返回code非0");
                        }
                    } catch(AppException e) {
                        e.printStackTrace();
                        msg.what = WHAT_GET_DATA_FAILED;
                        msg.obj  = e;
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_GET_DATA_ERROR;
                        msg.obj  = e;
                    }
                    mHandler.sendMessage(msg);
                };
            }.start();
        }
    }

    /**
     * `id` is the user's getUrlId, sent with shield=false. The worker runs even when
     * checkNetwork() reports no network.
     */
    private void requestDelete(final int id) {
        // 网络检查结果不影响删除请求
        checkNetwork();
        new Thread() {

            @Override
            public void run() {
                Message msg = new Message();
                RequestShield  request = new RequestShield();
                request.setId(id);
                request.setShield(false);

                try {
                    boolean success = AppHandler.getInstance().setShield(request);
                    // On success, the list is refetched and re-saved so setData reloads a stored
                    // copy without the removed user; a null refetch leaves the old stored list in
                    // place.
                    if (success) {

                        //更新本地的
                        List<UserModel> shields = AppHandler.getInstance().getShieldList();
                        if (shields != null) {
                            AppHandler.getInstance().saveNativeShields(shields);
                        }

                        msg.what = WHAT_DELETE;
                    } else {
                        msg.what = WHAT_DELETE_ERROR;
                    }
                } catch(AppException e) {
                    e.printStackTrace();
                    msg.what = WHAT_DELETE_ERROR;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = WHAT_DELETE_ERROR;
                }
                mHandler.sendMessage(msg);
            };
        }.start();
    }

    /**
     * Every delete outcome ends in setData, which replaces the optimistically edited shieldList
     * with the stored copy.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_BLACK_LIST:
                    setData();
                    break;
                case WHAT_GET_DATA_ERROR:
                    showToast(getResources().getString(R.string.shield_load_error));
                    break;
                case WHAT_GET_DATA_FAILED:
                    showToast(getResources().getString(R.string.shield_load_failed));
                    break;

                case WHAT_DELETE:
                    setData();
                    break;
                case WHAT_DELETE_ERROR:
                    showToast(getResources().getString(R.string.shield_delete_error));
                    setData();
                    break;
                default:break;
            }
        }
    };

    private void setData() {

        // getNativeShields(false) must return an ArrayList, or this cast throws. An empty or null
        // list still reaches the adapter after the toast.
        shieldList = (ArrayList<UserModel>) AppHandler.getInstance().getNativeShields(false);
        if (shieldList == null || shieldList.size() == 0) {
            showToast(getResources().getString(R.string.shield_load_empty));
        }
        shielAdapter.setShileList(shieldList);
        shielAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates row 0 through the adapter and measures its delete button with unspecified specs.
     * Returns 0 when the adapter has no rows.
     */
    public int getDeleteButtonWidth() {
        int width = 0;

        if (shielAdapter.getCount() != 0) {

            View view = shielAdapter.getView(0, null, shieldListView);
            Button delBtn = (Button) view.findViewById(R.id.delete_button);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            delBtn.measure(widthSpec, heightSpec);
            width = delBtn.getMeasuredWidth();
        }
        return width;
    }

    /**
     * Rounds to the nearest pixel: 90 dp at density 2.75 is 247.5 + 0.5 = 248 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    private int getDeviceWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Only onDismiss does any work; the other callbacks change nothing.
     */
    private class MyListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onStartOpen(int position, int action, boolean right) {
        }

        @Override
        public void onStartClose(int position, boolean right) {
        }

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Positions arrive highest first, so each removal leaves the lower indices still
            // valid. Example: for [5, 2], removing index 5 first keeps index 2 on the same user.
            for (int position : reverseSortedPositions) {
                Log.d("XXX", "onDismiss " + " " + position);

                // The id is read before the row is removed, since the removal shifts later items.
                requestDelete(shieldList.get(position).getUrlId());
                // 删除更新列表
                shieldList.remove(position);
            }
        }
    }

}
