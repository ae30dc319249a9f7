/*
 * Shows the level packs in a ListView, gives each row open, delete or download controls, and
 * stores a downloaded pack's levels in the local database. start(context) keeps the context, sets
 * pack 1's loaded flag in AppHelper and calls loadPacks. loadPacks asks MainNetworkManager for the
 * pack list and, on the UI thread of the MenuActivity held in context, turns the answer (or the
 * buildDefaultPacks list on failure) into the packs field and a new PackAdapter. Downloading or
 * deleting a pack changes the database and that per-pack flag, then calls loadPacks again so the
 * rows and unlock counts are rebuilt.
 */
package zalravik.finddifnature.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import zalravik.finddifnature.App;
import zalravik.finddifnature.AppHelper;
import zalravik.finddifnature.R;
import zalravik.finddifnature.ZipDownloader;
import zalravik.finddifnature.act.MenuActivity;
import zalravik.finddifnature.sLayuot.AutoResizeTextView;
import zalravik.finddifnature.com.CircleImageView;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.module.PackData;
import zalravik.finddifnature.module.PackModule;
import zalravik.finddifnature.module.Question;
import zalravik.finddifnature.module.QuestionData;
import zalravik.finddifnature.network.MainNetworkManager;
import zalravik.finddifnature.network.ResponseCallback;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Meant to be created, then given its context through start() before it is shown; the callbacks
 * cast that context to MenuActivity, so it must be one.
 */
public class PackFragment extends Fragment {
    private static final String TAG = "FragmentPacks";
    /**
     * Null until onCreateView runs, which is why the network callbacks check it before installing
     * an adapter.
     */
    public ListView packList;
    /**
     * Replaced by a fresh PackAdapter on every completed load, so no adapter keeps state between
     * loads.
     */
    PackAdapter adapter;
    Context context;
    /**
     * Replaced wholesale on each load rather than edited in place; the adapter built from it
     * writes countMinMax into these same objects.
     */
    ArrayList<PackModule> packs;
    public static boolean needsRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_packs, container, false);

        packList = (ListView) v.findViewById(R.id.myQuestListView);

        // adapter is still null if the pack request has not answered yet, leaving the list empty;
        // the callback then installs the adapter itself. Whichever of the two runs last puts the
        // list on screen.
        packList.setAdapter(adapter);

        return v;
    }

    // start() calls this before the pager attaches the fragment, so the answer goes to the
    // activity held in context (getActivity() may still be null then).
    public void loadPacks() {
        // The request carries cmd=getPack and the language AppHelper reports for this context.
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("cmd", "getPack"));
        params.add(new BasicNameValuePair("lang", AppHelper.getLanguage(context)));

        // Both callbacks post their work through the activity held in context, so all list and
        // adapter changes happen on the UI thread.
        MainNetworkManager.getInstance().loadConfig(new ResponseCallback() {
            @Override
            public void onFailure() {
                ((MenuActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On failure the fixed default list replaces packs, and the new adapter
                        // recomputes every pack's level range from it.
                        buildDefaultPacks();
                        adapter = new PackAdapter(context, packs);

                        // If the view doesn't exist yet, onCreateView will set the adapter built
                        // here.
                        if (packList != null) {
                            packList.setAdapter(adapter);
                        }

                    }
                });

            }

            @Override
            public void onResult(Object result, boolean isSuccess) {
                // A response that reports no success takes the same path as a network failure, so
                // the user sees the default list.
                if (isSuccess) {
                    ((MenuActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Parses the raw response as JSON into PackData.
                            PackData data = new Gson().fromJson(result.toString(), PackData.class);

                            if (result != null && data != null) {

                                // A non-empty err string from the server is shown as a toast, and
                                // the current list is left as it was.
                                if (data.err != null && data.err.length() > 0) {

                                    Toast toast = Toast.makeText(App.getContext(), data.err, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();

                                } else {

                                    // An answer with no packs is treated as a bad download: a
                                    // toast is shown and the existing list stays.
                                    if (data.packs == null || data.packs.size() == 0) {

                                        Toast toast = Toast.makeText(App.getContext(), "Загружено но неверно (((", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();

                                    } else {

                                        // One database connection serves every countUnlocked call
                                        // in the loop and is closed after the loop.
                                        LevelDatabase dbHelper = new LevelDatabase(context);
                                        dbHelper.open();

                                        packs = new ArrayList<>();

                                        // Each server entry is rebuilt so that its unlocked count
                                        // comes from the local database; id, count, info and
                                        // isLoadCompile are copied from the server, and false is
                                        // always passed in the fourth position.
                                        for (PackModule c : data.packs) {
                                            // pack 1 keeps its progress under group 0
                                            if (c.pack_id == 1) {
                                                packs.add(new PackModule(
                                                        c.pack_id,
                                                        c.count,
                                                        c.info,
                                                        false,
                                                        dbHelper.countUnlocked(0),
                                                        c.isLoadCompile
                                                ));
                                            } else {
                                                // Every pack other than 1 reads its unlocked count
                                                // from the group that has its own id.
                                                packs.add(new PackModule(
                                                        c.pack_id,
                                                        c.count,
                                                        c.info,
                                                        false,
                                                        dbHelper.countUnlocked(c.pack_id),
                                                        c.isLoadCompile
                                                ));
                                            }
                                        }

                                        // Closed before the adapter is built, since the adapter
                                        // only reads the counts already stored in the pack
                                        // objects.
                                        dbHelper.close();
                                        // The constructor numbers the levels across packs; with
                                        // counts 50, 50 and 80, the packs start at levels 1, 51
                                        // and 101.
                                        adapter = new PackAdapter(context, packs);

                                        if (packList != null) {
                                            packList.setAdapter(adapter);
                                        }

                                    }

                                }
                            } else {

                                Toast toast = Toast.makeText(App.getContext(), "error server data", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                            }

                        }

                    });
                } else onFailure();

            }
        }, params);

    }

    // Fallback pack list used when the server request fails
    public void buildDefaultPacks() {

        // The same database lookups as the server path, so unlock counts stay correct when
        // offline.
        LevelDatabase dbHelper = new LevelDatabase(context);
        dbHelper.open();

        // Ids 1 to 26 in order. Packs 21 to 26 pass false in the last position, where the server
        // path passes isLoadCompile; the load button checks that field for packs above 19.
        packs = new ArrayList<>();
        // Pack 1 reads group 0, as in the server path.
        packs.add(new PackModule(1, 50, "Пейзажи", false, dbHelper.countUnlocked(0), true));
        packs.add(new PackModule(2, 50, "Пейзажи", false, dbHelper.countUnlocked(2), true));
        packs.add(new PackModule(3, 50, "Жывотные", false, dbHelper.countUnlocked(3), true));
        packs.add(new PackModule(4, 50, "Детские", false, dbHelper.countUnlocked(4), true));
        packs.add(new PackModule(5, 80, "Машыны, Пейзажи, Животные", false, dbHelper.countUnlocked(5), true));
        packs.add(new PackModule(6, 60, "Пейзажи", false, dbHelper.countUnlocked(6), true));
        packs.add(new PackModule(7, 60, "Авто, Пейзажи", false, dbHelper.countUnlocked(7), true));
        packs.add(new PackModule(8, 80, "Авто, Пейзажи", false, dbHelper.countUnlocked(8), true));
        packs.add(new PackModule(9, 25, "Пейзажи, Лодки", false, dbHelper.countUnlocked(9), true));
        packs.add(new PackModule(10, 150, "Пейзажи, Авто, Еда", false, dbHelper.countUnlocked(10), true));
        packs.add(new PackModule(11, 150, "Пейзажи, Авто", false, dbHelper.countUnlocked(11), true));
        packs.add(new PackModule(12, 25, "Дизайн", false, dbHelper.countUnlocked(12), true));
        packs.add(new PackModule(13, 100, "Пейзажи, Дома, Авто", false, dbHelper.countUnlocked(13), true));
        packs.add(new PackModule(14, 200, "Пейзажи, Дома", false, dbHelper.countUnlocked(14), true));
        packs.add(new PackModule(15, 50, "Дома, Авто", false, dbHelper.countUnlocked(15), true));
        packs.add(new PackModule(16, 25, "Дома, Авто", false, dbHelper.countUnlocked(16), true));
        packs.add(new PackModule(17, 25, "Пейзажи, Дома, Авто", false, dbHelper.countUnlocked(17), true));
        packs.add(new PackModule(18, 200, "Пейзажи, Дома, Авто, Механизмы", false, dbHelper.countUnlocked(18), true));
        packs.add(new PackModule(19, 30, "Новогодние", false, dbHelper.countUnlocked(19), true));
        packs.add(new PackModule(20, 50, "Дома, Авто", false, dbHelper.countUnlocked(20), true));
        packs.add(new PackModule(21, 500, "Пейзажи, Авто", false, dbHelper.countUnlocked(21), false));
        packs.add(new PackModule(22, 1200, "Животные, Авто", false, dbHelper.countUnlocked(22), false));
        packs.add(new PackModule(23, 700, "Пейзажи, Авто", false, dbHelper.countUnlocked(23), false));
        packs.add(new PackModule(24, 2500, "Дома, Авто", false, dbHelper.countUnlocked(24), false));
        packs.add(new PackModule(25, 500, "Пейзажи, Авто", false, dbHelper.countUnlocked(25), false));
        packs.add(new PackModule(26, 700, "Дома, Авто", false, dbHelper.countUnlocked(26), false));

        // Closed only after all 26 counts have been read.
        dbHelper.close();

    }

    /**
     * Returns this so the caller can create, start and register the fragment in one expression.
     */
    public PackFragment start(Context context) {
        this.context = context;

        // Runs on every start, so pack 1 shows as downloaded again after the app restarts, even if
        // the user deleted it earlier.
        AppHelper.setLoadBoxPack(context, 1, true);

        // The request is asynchronous; start returns before the list is filled.
        loadPacks();

        return this;
    }

    /**
     * A non-static inner class, so its listeners can reach the fragment's context, getActivity,
     * getContext and loadPacks.
     */
    public class PackAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<PackModule> packs;
        /**
         * Starts at 1 so the first pack's levels are numbered from 1; after the constructor it
         * holds one past the last level number of the last pack.
         */
        int runningTotal = 1;

        PackAdapter(Context context, List<PackModule> items) {
            this.context = context;
            packs = items;
            // each pack's first level number continues from the previous pack
            for (PackModule p : packs) {
                // Example: counts 50 and 25 give countMinMax 1 and 51, and runningTotal ends at
                // 76.
                p.countMinMax = runningTotal;
                runningTotal = runningTotal + p.count;
            }
            // The inflater comes from the stored context and builds every row in getView.
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Typed wrapper over getItem, so getView doesn't repeat the cast.
         */
        PackModule getPack(int position) {
            return (PackModule) getItem(position);
        }

        @Override
        public int getCount() {
            return packs.size();
        }

        @Override
        public Object getItem(int position) {
            return packs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; this is enough because a new adapter is made whenever
            // the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is ignored, so visibility and
            // listeners are set fresh and a recycled row never keeps another pack's state.
            final View v = inflater.inflate(R.layout.itemrow_pack, parent, false);
            final PackModule c = getPack(position);

            LinearLayout mainRow = (LinearLayout) v.findViewById(R.id.main_row);
            FrameLayout loadBut = (FrameLayout) v.findViewById(R.id.buttonLoadPack);
            FrameLayout delPackLayout = (FrameLayout) v.findViewById(R.id.bodyLayoutDelPack);
            ImageView imageViewOpenPack = (ImageView) v.findViewById(R.id.imageViewOpenPack);
            // The per-pack loaded flag in AppHelper decides which controls the row shows: open and
            // delete for a downloaded pack, the load button otherwise.
            if (AppHelper.isLoadBoxPack(context, c.pack_id)) {

                loadBut.setVisibility(View.INVISIBLE);
                // The pack id goes into the view's tag so the click listener reads it from the
                // clicked view.
                mainRow.setTag(c.pack_id);

                mainRow.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The tag is converted to int through its string form.
                        int packId = Integer.valueOf(String.valueOf(v.getTag()));
                        // Only positive ids open a level list.
                        if (packId > 0) {

                            // Page 2 of the activity's pager adapter is cast to LevelsFragment.
                            // The order is: set the section to this pack, set the opened flag,
                            // show the grid and update the title; only then does the pager move to
                            // that page.
                            LevelsFragment frag = (LevelsFragment) ((MenuActivity) PackFragment.this.context).adapter.getItemFrag(2);
                            frag.setSection(packId);
                            LevelsFragment.opened = true;

                            frag.gridView.setVisibility(View.VISIBLE);
                            ((TextView) ((MenuActivity) PackFragment.this.context).findViewById(R.id.textViewTitle)).setText("Список #" + String.valueOf(packId));
                            ((MenuActivity) PackFragment.this.context).viewPager.setCurrentItem(2);

                        }
                    }

                });

                delPackLayout.setVisibility(View.VISIBLE);
                // The delete control carries the pack id in its own tag, separate from the row's
                // tag.
                delPackLayout.setTag(c.pack_id);

                delPackLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int tag = Integer.valueOf(String.valueOf(v.getTag()));
                        // Hidden and disabled at once, so a second tap can't start another delete
                        // before the list is rebuilt.
                        delPackLayout.setEnabled(false);
                        delPackLayout.setVisibility(View.INVISIBLE);

                        LevelDatabase dbHelper = new LevelDatabase(getContext());
                        dbHelper.open();
                        // The loaded flag is cleared only when the database reports that the group
                        // was deleted; the list is reloaded either way.
                        if (dbHelper.deleteLevelGroup(tag)) {
                            AppHelper.setLoadBoxPack(PackFragment.this.context, tag, false);

                            Toast toast = Toast.makeText(App.getContext(), "Удалено " + tag, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                        // loadPacks only sends a request, so closing the database after it still
                        // runs before the list is rebuilt.
                        loadPacks();
                        dbHelper.close();
                        Log.w(TAG, "setOnLongClickListener " + tag);

                    }

                });

            } else {

                // A pack not yet downloaded shows only the load button; the delete and open
                // controls are removed.
                loadBut.setVisibility(View.VISIBLE);
                delPackLayout.setVisibility(View.GONE);
                imageViewOpenPack.setVisibility(View.GONE);

            }

            // Attached on every row, but on downloaded rows the button is invisible, so it doesn't
            // receive taps.
            loadBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.w("LevelActivity", "buttonAddItem onClick");
                    final int get_pack = c.pack_id;

                    // Example: pack 20 with isLoadCompile false shows the message and sends
                    // nothing; pack 19 always goes on to download; pack 20 with isLoadCompile true
                    // also downloads.
                    if (get_pack > 19 && !c.isLoadCompile) {

                        AppHelper.showDialog(context, "Пройдите все предыдущие уровни, до #20 включительно", true);

                    } else {

                        // Disabled so repeated taps can't start parallel downloads; the button
                        // comes back enabled only when the row is inflated again.
                        v.setEnabled(false);

                        // The dialog can't be cancelled by the user; every outcome below dismisses
                        // it and hides its navigation again.
                        final Dialog pDialog = AppHelper.showDialog(PackAdapter.this.context, "Проверка данных...", false);
                        pDialog.setCancelable(false);
                        MenuActivity.hideDialogNavigation(pDialog);
                        pDialog.findViewById(R.id.layoutBodyProgress).setVisibility(View.VISIBLE);
                        ((ProgressBar) pDialog.findViewById(R.id.progressBar)).setIndeterminate(true);

                        // The request carries cmd=uploadLevels, the pack id as boxPack and the
                        // language.
                        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                        params.add(new BasicNameValuePair("cmd", "uploadLevels"));
                        params.add(new BasicNameValuePair("boxPack", String.valueOf(get_pack)));
                        params.add(new BasicNameValuePair("lang", AppHelper.getLanguage(PackAdapter.this.context)));

                        MainNetworkManager.getInstance().loadConfig(new ResponseCallback() {
                            @Override
                            public void onFailure() {
                                // Reached on a network failure and also when the response reports
                                // no success.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast toast = Toast.makeText(App.getContext(), "Ошибка загрузки на сервере", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        pDialog.dismiss();
                                        MenuActivity.hideDialogNavigation(pDialog);

                                    }
                                });

                            }

                            @Override
                            public void onResult(Object result, boolean isSuccess) {

                                if (isSuccess) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The response is parsed as QuestionData, which
                                            // carries the level records for this pack.
                                            QuestionData data = new Gson().fromJson(result.toString(), QuestionData.class);

                                            if (result != null && data != null) {

                                                // A non-empty server error stops the download before
                                                // any file is fetched.
                                                if (data.err != null && data.err.length() > 0) {

                                                    Toast toast = Toast.makeText(App.getContext(), data.err, Toast.LENGTH_LONG);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                    pDialog.dismiss();
                                                    MenuActivity.hideDialogNavigation(pDialog);

                                                } else {

                                                    // The downloader fetches the pack's zip and unpacks
                                                    // it; the level records themselves come from the
                                                    // JSON answer already parsed above.
                                                    ZipDownloader downloader = new ZipDownloader(getContext(), pDialog);

                                                    downloader.setListener(new ZipDownloader.DownloadListener() {

                                                        // Nothing happens at the download step; all the work
                                                        // waits until the archive is unpacked.
                                                        @Override
                                                        public void onDownloaded() {
                                                        }

                                                        @Override
                                                        public void onError() {

                                                            // Errors in the download or unzip are posted to the
                                                            // UI thread before the toast and dialog are touched.
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast toast = Toast.makeText(App.getContext(), "Ошибка загрузки пака на сервере", Toast.LENGTH_LONG);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    pDialog.dismiss();
                                                                    MenuActivity.hideDialogNavigation(pDialog);
                                                                }
                                                            });

                                                        }

                                                        @Override
                                                        public void onUnzipped() {

                                                            // Database writes start only after the archive is
                                                            // unpacked, so the levels are inserted once their
                                                            // files are on disk.
                                                            LevelDatabase dbHelper = new LevelDatabase(getContext());
                                                            dbHelper.open();

                                                            // Levels missing from the earlier JSON answer count
                                                            // as a bad download, even though the archive was
                                                            // unpacked.
                                                            if (data.levels == null || data.levels.size() == 0) {

                                                                Toast toast = Toast.makeText(App.getContext(), "Загружено но неверно (((", Toast.LENGTH_LONG);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                dbHelper.close();
                                                                pDialog.dismiss();
                                                                MenuActivity.hideDialogNavigation(pDialog);
                                                            } else {

                                                                // Each level record is inserted through the database
                                                                // helper, one call per record.
                                                                for (Question c : data.levels) {
                                                                    dbHelper.createLevel(c);
                                                                }

                                                                dbHelper.close();

                                                                // The loaded flag is set only after every level is
                                                                // inserted, so the row switches to open and delete
                                                                // only for a complete pack.
                                                                AppHelper.setLoadBoxPack(PackAdapter.this.context, get_pack, true);
                                                                // Rebuilds the list so the new row state and unlock
                                                                // counts appear.
                                                                loadPacks();

                                                                Toast toast = Toast.makeText(App.getContext(), "Загружено", Toast.LENGTH_LONG);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                                pDialog.dismiss();

                                                                MenuActivity.hideDialogNavigation(pDialog);

                                                            }

                                                        }

                                                    });

                                                    // download url, zip file path, unpack directory
                                                    downloader.execute(new String[]{"http://games.example/games/finddifnature/upload_level/google/v_1/" + get_pack,
                                                            App.filesDir.getAbsolutePath() + "/" + get_pack + ".zip",
                                                            App.filesDir.getAbsolutePath() + "/" + get_pack + "/"});

                                                }

                                            } else {

                                                // Reached when the response can't be turned into
                                                // QuestionData.
                                                Toast toast = Toast.makeText(App.getContext(), "error server data", Toast.LENGTH_LONG);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                pDialog.dismiss();
                                                MenuActivity.hideDialogNavigation(pDialog);

                                            }

                                        }
                                    });
                                } else onFailure();

                            }

                        }, params);
                    }

                }

            });

            CircleImageView imageView_icon = (CircleImageView) v.findViewById(R.id.imageView_icon);
            ImageView anim_levels_b5_icon = (ImageView) v
                    .findViewById(R.id.anim_levels_b5_icon);

            // The animation icon is always hidden in pack rows.
            anim_levels_b5_icon.setVisibility(View.GONE);

            ImageView imageView_icon_compile = (ImageView) v.findViewById(R.id.imageView_icon_compile);
            AutoResizeTextView textView_name = (AutoResizeTextView) v.findViewById(R.id.textView_name);
            AutoResizeTextView textView_open_all = (AutoResizeTextView) v.findViewById(R.id.textView_open_all);
            AutoResizeTextView textView_nameCurLevelCount = (AutoResizeTextView) v.findViewById(R.id.textView_nameCurLevelCount);
            AutoResizeTextView textView_desk = (AutoResizeTextView) v.findViewById(R.id.textView_desk);

            // The row title is the pack id with a hash sign in front.
            textView_name.setText("#" + String.valueOf(c.pack_id));
            // Shows the unlocked levels against the pack's total, for example 12 / 50.
            textView_open_all.setText(String.valueOf(c.countOpen) + " / " + String.valueOf(c.count));
            // The pack's level range; with countMinMax 51 and count 50 it reads 51...100, the last
            // number being countMinMax + count - 1.
            textView_nameCurLevelCount.setText(String.valueOf(c.countMinMax) + "..." + (
                    String.valueOf(c.countMinMax + c.count - 1)
            ));
            // The description is the info text from the server, or from the default list.
            textView_desk.setText(c.info);

            return v;
        }

    }
}
