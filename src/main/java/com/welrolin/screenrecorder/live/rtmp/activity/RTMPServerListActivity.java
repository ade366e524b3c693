/*
 * Lists saved RTMP servers in a RecyclerView, loading them from XRecorderDbHelper on a background
 * thread and posting results back through ScreenRecorderApp's post or the RecyclerView. The
 * servers list is shared by the adapter, the worker threads and the UI callbacks; each change is
 * made to it in memory, then persisted, then shown through notifyDataSetChanged. A server arriving
 * in a new intent is either appended or written over the slot recorded by onServerEdit. Tapping a
 * server, going back or changing the selection leads to returnSelection, which opens
 * RTMPSettingsActivity with the chosen server and finishes this screen.
 */
package com.welrolin.screenrecorder.live.rtmp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolin.screenrecorder.R;
import com.welrolin.screenrecorder.application.ScreenRecorderApp;
import com.welrolin.screenrecorder.live.rtmp.bean.RTMPServerInfo;
import com.welrolin.videoglitch.application.AppActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.XRecorderDbHelper;
import unnamed.RTMPServerAdapter;

public class RTMPServerListActivity extends AppActivity implements RTMPServerAdapter.OnServerActionListener, View.OnClickListener
{
    /**
     * The backing list is handed to the adapter in onCreate and only changed in place (cleared,
     * refilled, appended, replaced), so the adapter keeps seeing the same instance.
     */
    private RTMPServerAdapter serverAdapter;
    private List<RTMPServerInfo> servers;

    /**
     * Read from each incoming intent: true appends the server, false replaces the entry at
     * editIndex, which onServerEdit records before opening the editor.
     */
    private boolean isAdded;
    private int editIndex;
    private RTMPServerInfo selectedServer;

    private View backView;
    private RecyclerView recyclerView;
    private View addView;
    private View loadingView;


    /**
     * The server travels as a Parcelable under "AddBean" and the flag as a boolean extra; a null
     * bean, as RTMPSettingsActivity passes, adds nothing when the intent is applied.
     */
    public static void start(Context context, RTMPServerInfo bean, boolean isAdded)
    {
        Intent intent = new Intent(context, RTMPServerListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("AddBean", bean);
        intent.putExtras(bundle);
        intent.putExtra("IsAdded", isAdded);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rtmpserver_list);

        backView = findViewById(R.id.back_iv);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        addView = findViewById(R.id.add_tv);
        loadingView = findViewById(R.id.loading_bar);

        // The list must exist before the adapter is built, since the adapter is given this same
        // instance.
        servers = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        serverAdapter = new RTMPServerAdapter(servers, this);
        serverAdapter.setListener(this);
        recyclerView.setAdapter(serverAdapter);

        loadServers();

        backView.setOnClickListener(this);
        addView.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this intent, so applyIntentServer reads the new extras
        // rather than those the activity was first started with.
        setIntent(intent);
        applyIntentServer();
    }

    /**
     * Returns early when the intent has no extras or no server; with isAdded false it overwrites
     * servers[editIndex], and editIndex stays 0 if no edit was started.
     */
    private void applyIntentServer()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle == null)
        {
            return;
        }

        isAdded = intent.getBooleanExtra("IsAdded", false);
        RTMPServerInfo bean = bundle.getParcelable("AddBean");
        if(bean == null)
        {
            return;
        }
        selectedServer = bean;
        if(isAdded)
        {
            servers.add(selectedServer);
        }
        else
        {
            servers.set(editIndex, selectedServer);
        }

        showLoading();
        // Selection clean-up may write to the database, so it runs off the main thread; the posted
        // runnable then refreshes the adapter unless the activity is finishing.
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                ensureSingleSelection(servers);
                ScreenRecorderApp.getInstance().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(isFinishing())
                        {
                            return;
                        }
                        hideLoading();
                        serverAdapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }

    private void loadServers()
    {
        showLoading();
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // A null result leaves the current entries alone, because the posted code copies
                // the list only when it is non-null.
                final List<RTMPServerInfo> serverList = XRecorderDbHelper.getInstance().getServerList();
                ensureSingleSelection(serverList);
                if(isFinishing())
                {
                    return;
                }

                ScreenRecorderApp.getInstance().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(isFinishing())
                        {
                            return;
                        }
                        hideLoading();
                        if(serverList != null)
                        {
                            servers.clear();
                            servers.addAll(serverList);
                            serverAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }.start();
    }

    // Keeps only the last selected server selected, clearing earlier ones in the database too
    private void ensureSingleSelection(List<RTMPServerInfo> list)
    {
        // A list with zero or one entry cannot hold two selections, so nothing needs clearing.
        if(list == null || list.size() <= 1)
        {
            return;
        }

        // seenSelected tracks the latest selected entry so far; each later selected entry clears
        // it in memory and through updateServer with a copy whose flag is false. Example: flags
        // [true, false, true, true] clear index 0 at i=2 and index 2 at i=3, leaving only index 3.
        RTMPServerInfo seenSelected = null;
        for(int i = 0; i < list.size(); i++)
        {
            RTMPServerInfo server = list.get(i);
            if(!server.isSelected())
            {
                continue;
            }

            if(seenSelected == null)
            {
                seenSelected = server;
                continue;
            }

            if(seenSelected.isSelected())
            {
                RTMPServerInfo oldServer = new RTMPServerInfo(seenSelected.getName(), seenSelected.getKey(), seenSelected.getUrl(), false);
                XRecorderDbHelper.getInstance().updateServer(seenSelected, oldServer);
                seenSelected.setSelected(false);
                if(serverAdapter != null)
                {
                    // Index i is the entry that stays selected after this step.
                    serverAdapter.setSelectedIndex(i);
                }
                seenSelected = server;
            }
        }
    }

    public void showLoading()
    {
        // Posted callbacks can run after finish has been called; this check stops them from
        // touching the view then.
        if(isFinishing())
        {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading()
    {
        if(isFinishing())
        {
            return;
        }
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onBackAction()
    {
        super.onBackAction();
        returnSelection();
    }

    private void returnSelection()
    {
        int selectedIndex = serverAdapter.getSelectedIndex();
        try
        {
            // A non-empty list uses the adapter's selected index, so three servers with index 1
            // pass servers.get(1); only an empty list with index 0 or below gets a blank
            // placeholder server. Any exception from the lookup or the launch is printed, and
            // finish runs regardless.
            RTMPServerInfo server = selectedIndex > 0 || (servers != null && !servers.isEmpty())
                    ? servers.get(selectedIndex)
                    : new RTMPServerInfo("", "", "", false);
            RTMPSettingsActivity.start(this, server);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.back_iv: {
                returnSelection();
                break;
            }
            case R.id.add_tv: {
                // Passes whether any server already exists and the current count, with no existing
                // server to edit.
                RTMPAddServerActivity.start(this, !servers.isEmpty(), null, servers.size());
                break;
            }
        }
    }

    @Override
    public void onServerClick(int position)
    {
        returnSelection();
    }

    @Override
    public void onSelectChanged(int fromPos, int toPos)
    {
        if(servers == null || servers.isEmpty())
        {
            return;
        }

        // Both positions are clamped into the list bounds: with three servers, fromPos 5 becomes 2
        // and toPos -1 becomes 0.
        final int lastIndex = servers.size() - 1;
        fromPos = Math.max(0, Math.min(lastIndex, fromPos));
        toPos = Math.max(0, Math.min(lastIndex, toPos));

        final RTMPServerInfo fromServer = servers.get(fromPos);
        final RTMPServerInfo toServer = servers.get(toPos);
        if(fromServer == null)
        {
            return;
        }
        // fromServer gains the flag and toServer loses it, unless both positions name the same
        // entry, which then stays selected.
        fromServer.setSelected(true);
        if(toServer != fromServer)
        {
            toServer.setSelected(false);
        }

        showLoading();
        new Thread()
        {
            @Override
            public void run()
            {
                super.run();
                // The two isFinishing checks skip the database writes, or everything after them,
                // once the screen is closing.
                if(isFinishing())
                {
                    return;
                }

                XRecorderDbHelper dbHelper = XRecorderDbHelper.getInstance();
                dbHelper.updateServer(fromServer, fromServer);
                if(toServer != fromServer)
                {
                    dbHelper.updateServer(toServer, toServer);
                }
                if(isFinishing())
                {
                    return;
                }

                recyclerView.post(() -> hideLoading());
                // Leaving here passes the newly selected server on to the settings screen.
                returnSelection();
            }
        }.start();
    }

    @Override
    public void onServerDelete(final RTMPServerInfo bean)
    {
        showLoading();
        // Removed from memory on the calling thread, before the database delete runs on the
        // worker.
        servers.remove(bean);

        new Thread()
        {
            @Override
            public void run()
            {
                super.run();

                XRecorderDbHelper dbHelper = XRecorderDbHelper.getInstance();
                dbHelper.delete(bean);

                // With no servers left only the view is refreshed; otherwise a deleted selected
                // server hands its selection to the first remaining entry, which is persisted, and
                // the adapter's index is reset to -1.
                if(isFinishing() || servers.isEmpty())
                {
                    recyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            serverAdapter.notifyDataSetChanged();
                            hideLoading();
                        }
                    });
                }
                else
                {
                    if(bean.isSelected())
                    {
                        RTMPServerInfo bean = servers.get(0);
                        bean.setSelected(true);
                        dbHelper.updateServer(bean, bean);
                        serverAdapter.updateSelectedIndex(-1);
                    }
                    if(isFinishing())
                    {
                        return;
                    }
                    recyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            serverAdapter.notifyDataSetChanged();
                            hideLoading();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onServerEdit(RTMPServerInfo bean, int position)
    {
        // Remembered so that the edited server, when applied from a new intent, replaces this
        // slot.
        editIndex = position;
        RTMPAddServerActivity.start(this, true, bean, servers.size());
    }
}
