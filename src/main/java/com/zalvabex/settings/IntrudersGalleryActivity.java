/*
 * Lists saved intruder photos from the public Pictures/Intruders folder, newest first, one per
 * ViewPager page, with a button to delete the current one. onResume rebuilds everything: it reads
 * and sorts the .jpg files and hands one shared list to the adapter. The delete handler and the
 * adapter both index that same list. Each page shows the photo through Picasso and a time parsed
 * from the file name. The empty-state text replaces the delete button once no photos remain.
 */
package com.zalvabex.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elio.lock.screen.R;
import com.zalvabex.userinterface.customviews.TextViewWithFont;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class IntrudersGalleryActivity extends AppCompatActivity {
    private String logTag = "IntrudersGallery";
    protected ViewPager pager;
    TextViewWithFont noIntrudersView;
    private ImageView deleteButton;

    /**
     * The folder is under the shared external Pictures directory, so any code writing intruder
     * photos must use the same path.
     */
    public static File getIntrudersDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Intruders");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruders);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything is rebuilt on each resume, so photos added or deleted elsewhere appear when
        // the screen returns.
        File intrudersDir = getIntrudersDirectory();
        final List<File> intruderFiles = new ArrayList<File>();
        final IntrudersAdapter adapter = new IntrudersAdapter();
        // The adapter keeps this exact list, so files added to it below and removals in removeItem
        // are seen by both the adapter and the delete handler.
        adapter.setFiles(intruderFiles);
        this.pager = findViewById(R.id.intruders_view_pager);
        noIntrudersView = findViewById(R.id.no_intruders);
        deleteButton = findViewById(R.id.delete_intruder_photo);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter.getCount() > 0) {
                    // The file on disk is deleted before the list entry, using the same index the
                    // pager shows.
                    intruderFiles.get(pager.getCurrentItem()).delete();
                    int position = adapter.removeItem(pager, pager.getCurrentItem());
                    // The returned position equals the old index. If it now equals the count, the
                    // last photo was removed, so the pager moves back one. For example, deleting
                    // index 2 of 3 leaves 2 items and selects index 1.
                    if (position == adapter.getCount()) {
                        pager.setCurrentItem(adapter.getCount() - 1, false);
                    }
                    else {
                        pager.setCurrentItem(position, false);
                    }
                    // After the last photo is deleted, the delete button is hidden and the empty
                    // text shown.
                    if (adapter.getCount() <= 0) {
                        showEmptyState();
                    }
                }
                else showEmptyState();
            }
        });

        // A missing folder leaves the list empty; the pager gets an adapter with no pages.
        if (intrudersDir.exists()) {
            File[] files = intrudersDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Only names ending in .jpg are shown; other files in the folder are ignored.
                    return pathname.getName().endsWith(".jpg");
                }
            });
            // listFiles returns null when the folder cannot be read, which is treated like an
            // empty folder.
            if (files != null) {
                // Newest photos first
                Arrays.sort(files, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByLastModified((File) o1, (File) o2);
                    }

                    public int compareByLastModified(File left, File right) {
                        return Long.valueOf(right.lastModified()).compareTo(left.lastModified());
                    }
                });
                // Filling happens before setAdapter, so the pager sees the complete sorted list
                // from its first layout.
                Collections.addAll(intruderFiles, files);
            }
        }

        pager.setAdapter(adapter);
        // Only the non-empty case changes visibility here; an empty folder keeps the layout's
        // initial visibility.
        if (adapter.getCount() > 0) {
            deleteButton.setVisibility(View.VISIBLE);
            noIntrudersView.setVisibility(View.GONE);
        }
        Log.e("size", "" + intruderFiles.size());
    }

    private void showEmptyState() {
        noIntrudersView.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
    }

    private class IntrudersAdapter extends PagerAdapter {

        /**
         * Replaced by setFiles with the activity's list, so this initial empty list is used only
         * until then.
         */
        public List<File> files = new ArrayList<File>();
        private File currentFile;

        public void setFiles(List<File> files) {
            this.files = files;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return files.size();
        }

        // Reads the capture time from a file name of the form prefix_yyyyMMdd_HHmmss...
        public String formatDate(String fileName) throws ParseException {
            // The name must contain at least two underscores. Otherwise parts[2] throws
            // ArrayIndexOutOfBoundsException, which instantiateItem does not catch.
            String[] parts = fileName.split("_");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            // The date and time pieces are rejoined with the underscore the split removed, so they
            // match the yyyyMMdd_HHmmss pattern.
            Date date = formatter.parse(parts[1]+"_"+parts[2]);
            formatter = new SimpleDateFormat("HH:mm dd.MM.yyyy");
            return formatter.format(date);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context ctx = IntrudersGalleryActivity.this;
            // Shared field overwritten for every page built; it only refers to the page currently
            // being instantiated.
            currentFile = files.get(position);
            View view = LayoutInflater.from(ctx).inflate(R.layout.current_selfie, container, false);
            ImageView selfie = view.findViewById(R.id.selfie_image_view);
            TextView description = view.findViewById(R.id.selfie_decription_text_view);

            String date = "";
            // A name that splits but does not parse leaves the description empty instead of
            // failing the page.
            try {
                date = formatDate(currentFile.getName());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Log.e("ee", " " + date);
            description.setText(date);

            // The file URI lets Picasso load from disk, scaled to fill the ImageView and cropped
            // to its centre.
            Picasso.with(IntrudersGalleryActivity.this)
                    .load(Uri.parse(currentFile.toURI().toString()))
                    .fit()
                    .centerCrop()
                    .into(selfie);

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Detaching and reattaching the adapter forces the pager to drop every page and rebuild
         * from the shortened list.
         */
        public int removeItem(ViewPager pager, int position){
            pager.setAdapter(null);
            files.remove(position);
            pager.setAdapter(this);
            return position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are keyed by their inflated View, which the file list never contains, so this
            // returns POSITION_NONE and the pager recreates pages whenever it rechecks them.
            int position = files.indexOf (object);
            if (position == -1) {
                return POSITION_NONE;
            } else {
                return position;
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
