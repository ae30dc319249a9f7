/*
 * Shows one section's levels as a grid of tiles. setContext must come before setSection, because
 * setSection calls loadQuestions, which reads the section from LevelDatabase through the stored
 * context and builds a LevelAdapter. The adapter is attached only if onCreateView has already set
 * the grid view. For each tile, the adapter draws either an info item or a level with its found
 * count, number, thumbnail and completion styling. Clicking a tile hands the level to the hosting
 * MenuActivity to start the game.
 */
package zalravik.finddifnature.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import zalravik.finddifnature.App;
import zalravik.finddifnature.R;
import zalravik.finddifnature.act.MenuActivity;
import zalravik.finddifnature.sLayuot.AutoResizeTextView;
import zalravik.finddifnature.com.CircleImageView;
import zalravik.finddifnature.database.LevelDatabase;
import zalravik.finddifnature.module.Question;

import java.util.ArrayList;
import java.util.List;

public class LevelsFragment extends Fragment {

    public static boolean opened = false;
    /**
     * Group key passed to LevelDatabase.loadGroup; changed only through setSection, which also
     * reloads.
     */
    public int section;
    /**
     * Stays null until onCreateView runs.
     */
    public GridView gridView;
    LevelAdapter adapter;
    ArrayList<Question> questions;
    /**
     * Used for the database, the adapter and the tile click handler, which casts it to
     * MenuActivity.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_levels, container, false);

        gridView = (GridView) contentView.findViewById(R.id.myQuestGridView);

        return contentView;
    }

    /**
     * Builds a fresh list and adapter on each call; when the grid does not exist yet, the adapter
     * is kept but not attached.
     */
    public void loadQuestions() {
        LevelDatabase myQuestDB = new LevelDatabase(context);
        myQuestDB.open();
        questions = new ArrayList<Question>();
        // The list is new on every load, so a reload replaces the previous questions rather than
        // appending to them.
        questions.addAll(myQuestDB.loadGroup(section));

        adapter = new LevelAdapter(context, questions);
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }

        // Closed once the questions are copied, because the adapter keeps only the list, not the
        // database.
        myQuestDB.close();
    }

    /**
     * Returns this so the call can be chained before setSection.
     */
    public LevelsFragment setContext(Context context) {
        this.context = context;
        return this;
    }

    public void setSection(int section) {
        this.section = section;
        loadQuestions();
    }

    public class LevelAdapter extends BaseAdapter {

        List<Question> items;
        LayoutInflater inflater;
        Context context;
        int offset = 0;
        boolean enabled = true;
        int completed = 0;
        int lastId = 0;

        LevelAdapter(Context context, List<Question> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Typed wrapper over getItem, which indexes the list directly.
         */
        Question getQuestion(int i) {
            return (Question) getItem(i);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The item id is simply the position.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // A new row is inflated on every call instead of reusing the passed view, so each
            // row's state is set from scratch below.
            View vi = inflater.inflate(R.layout.itemrow_level, parent, false);

            final Question question = getQuestion(position);

            FrameLayout layoutMain = (FrameLayout) vi.findViewById(R.id.main_row);

            Button btnOpenStore = (Button) vi.findViewById(R.id.buttonAddItem);

            TextView textView_InfoDeck = (TextView) vi.findViewById(R.id.textView_InfoDeck);

            // Info items show only the info text and hide the whole level tile.
            if (question.isAddInfoItem) {
                textView_InfoDeck.setVisibility(View.VISIBLE);
                layoutMain.setVisibility(View.GONE);
            } else {
                textView_InfoDeck.setVisibility(View.GONE);

                layoutMain.setVisibility(View.VISIBLE);
                // A question with no image keeps its grid slot but is invisible and gets no click
                // handler.
                if (question == null || question.img1 == null) {

                    layoutMain.setVisibility(View.INVISIBLE);
                    return vi;
                }

                // Passes level_id, img_rowID, the grid position and false to
                // MenuActivity.StartGameActivity.
                layoutMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MenuActivity) LevelsFragment.this.context)
                                .StartGameActivity((int) question.level_id, question.img_rowID, position, false);
                    }
                });

                ImageView imageViewIcon_check = (ImageView) vi.findViewById(R.id.anim_levels_b5_icon);
                // Starts hidden; the branches below set it to invisible or visible depending on
                // completion.
                imageViewIcon_check.setVisibility(View.GONE);

                CircleImageView imageViewIcon = (CircleImageView) vi.findViewById(R.id.imageView_icon);
                ImageView imageViewIcon_compile = (ImageView) vi.findViewById(R.id.imageView_icon_compile);

                AutoResizeTextView textView_need = (AutoResizeTextView) vi.findViewById(R.id.textView_need);
                if (question.leftStep == 0) {//обычный уровень
                    // Sets with img_rowID 20 or 12 have 6 differences and all others have 10, so 4
                    // found shows "4 / 10". A non-zero leftStep replaces the total.
                    String txt = String.valueOf(question.finded_count) + " / " + String.valueOf((question.img_rowID == 20 || question.img_rowID == 12) ? "6" : "10");
                    textView_need.setText(txt);
                } else {
                    String txt = String.valueOf(question.finded_count) + " / " + String.valueOf(question.leftStep);
                    textView_need.setText(txt);
                }

                AutoResizeTextView textView_name = (AutoResizeTextView) vi.findViewById(R.id.textView_name);
                // Tiles are numbered from 1, so position 0 shows "№1".
                String txt = "№" + String.valueOf(position + 1);
                textView_name.setText(txt);

                // Locked levels count as finished, and so do levels with all differences found.
                // That total is 6 for img_rowID 20 or 12 and 10 otherwise, so img_rowID 12 with 6
                // found is complete while img_rowID 5 with 6 found is not.
                boolean finded_all = false;
                if (question.isLocked || question.finded_count == 10 || (question.img_rowID == 20 && question.finded_count == 6) ||
                        (question.img_rowID == 12 && question.finded_count == 6)) {
                    finded_all = true;
                }

                if (!finded_all) {//если не найдено
                    imageViewIcon_check.setVisibility(View.INVISIBLE);
                    imageViewIcon.setDrawableRadius(context.getResources().getDimension(R.dimen._3ssp));
                } else {

                    imageViewIcon_compile.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Locked tiles hide the counter and switch to white label and border styling.
                    if (question.isLocked) {
                        textView_need.setVisibility(View.INVISIBLE);
                        textView_name.setBackground(context.getResources().getDrawable(R.drawable.body_num_top_white));
                        imageViewIcon.setBorderColorResource(R.color.circle_num_color_white);
                    }

                    imageViewIcon.setDrawableRadius(context.getResources().getDimension(R.dimen._3ssp));
                }

                Bitmap bitmapicon;

                // Sets with img_rowID 2 or more load from App.filesDir/<img_rowID>/<img1>.jpg; for
                // example, img_rowID 7 and img1 "a" give ".../7/a.jpg". Lower ids look up img1 as
                // a drawable name in this package.
                if (question.img_rowID >= 2) {
                    String path = App.filesDir.getAbsolutePath();
                    path += "/" + question.img_rowID + "/" + question.img1 + ".jpg";
                    bitmapicon = App.loadBitmap(context, path);
                } else {
                    bitmapicon = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(
                            question.img1, "drawable", LevelsFragment.this.context.getPackageName()));
                }

                // Only a 120x120 thumbnail is displayed, so the full bitmap is recycled right
                // after extraction.
                Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(bitmapicon, 120, 120);
                imageViewIcon.setImageBitmap(ThumbImage);

                if (bitmapicon != null) {
                    bitmapicon.recycle();
                }

                //если уровень пройден или закрыт
                if (finded_all) {

                    // Locked tiles get no badge; finished unlocked tiles get the completed badge,
                    // a visible counter and green styling.
                    if (question.isLocked) {
                        imageViewIcon_compile.setImageBitmap(null);
                    }
                    else {
                        imageViewIcon_compile.setImageResource(R.drawable.level_completed);
                        textView_need.setVisibility(View.VISIBLE);
                        textView_name.setBackground(context.getResources().getDrawable(R.drawable.body_num_top_green));
                        imageViewIcon.setBorderColorResource(R.color.circle_num_color_green);
                    }
                } else {
                    // Unfinished tiles show the check icon, the counter and green label and border
                    // styling.
                    imageViewIcon_check.setVisibility(View.VISIBLE);
                    textView_need.setVisibility(View.VISIBLE);
                    textView_name.setBackground(context.getResources().getDrawable(R.drawable.body_num_top_green));
                    imageViewIcon.setBorderColorResource(R.color.circle_num_color_green);
                }
            }

            return vi;
        }
    }
}
