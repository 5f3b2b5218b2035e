/*
 * Pages through a list of files and keeps the title, the "n/total" indicator, the time and size
 * line and the thumbnail grid in step with the shown page. onCreate loads the layout, gets
 * AlbumService, and calls the subclass's init before building views and the pager adapter, because
 * both read urlList and the indices. It then jumps to startIndex. A page listener sets curIndex,
 * redraws the shared info, and calls the subclass's onPageSelected. curIndex is the one shared
 * state: the info text, the indicator and the grid's highlight all read it rather than a passed
 * position.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.widget.FileIndicator;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.base.util.UrlUtils;
import base.kit.app.ui.widget.dialog.LoadingDialog;
import lib.common.app.ui.util.ScreenUtils;

/**
 * A screen that pages through files (urlList), one page each, under a title bar with the file's
 * name and "n/total". Below the pager in portrait: the file's time and size, the buttons
 * (download, share, edit, to MP4, snapshot, delete) and a grid of all files' thumbnails that opens
 * the tapped one; in landscape the pager fills the screen and a side column holds the buttons.
 * The subclass gives the files (init), the pages (createPagerAdapter) and what the buttons do.
 */
public abstract class AbsFilePagerActivity extends AbsActionbarActivity implements View.OnClickListener {

    public DisplayMetrics displayMetrics;
    public AlbumService albumService;
    /** The phone's files. */
    public LocalResService fileService;

    /** The shown file's index in urlList, and the one the screen opens at. */
    public int curIndex;
    public int startIndex;
    /** The files' paths or urls, one page each. */
    public List<String> urlList;
    /** 0: files of the phone; 1: files of the camera. */
    public int fileStatus = 0;
    /** The pages' pictures are turned a quarter to the left. */
    public boolean needRotate;

    public MyViewPager fileViewPager;
    public PagerAdapter pagerAdapter;
    /** The thumbnail grid's adapter. */
    public BaseAdapter thumbAdapter;
    public GridView thumbGrid;
    public FileIndicator fileIndicator;
    /** The page shown, set by the pager adapter. */
    public View currentItemView;
    public LoadingDialog waitDialog;

    public View actionBarLayout;
    public TextView titleText;
    public ImageView backButton;
    public TextView infoText;
    public View portraitBottomLayout;
    public View landscapeBottomLayout;
    public View landscapeSideLayout;
    public View downloadBtnLay;
    public View shareLayout;
    public View editLayout;
    public View deleteLayout;
    public View toMp4Layout;
    public View landscapeDownloadBtn;
    public View landscapeShareBtn;
    public View landscapeEditBtn;
    public View landscapeDeleteBtn;

    /**
     * The pattern gives year-month-day and 24-hour hour:minute:second, using the device's default
     * locale.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /** Fills urlList, curIndex and startIndex (from the Intent). */
    public abstract void init();

    public abstract PagerAdapter createPagerAdapter();

    /** Plays the file of the page at position from seekTime (-1: its start) after delay ms. */
    public abstract void playPage(int position, long seekTime, long delay);

    public abstract String getThumbnail(int position);

    public abstract String getDurationText(int position);

    public abstract long getFileSize(int position);

    public abstract void onShare();

    public abstract void onEdit();

    public abstract void onDelete();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pager);
        displayMetrics = ScreenUtils.getDisplayMetrics(this);
        albumService = DalterexSDK.getModule(AlbumService.class);
        fileService = albumService.localResService;
        // init must run first: initViews builds the grid, which counts urlList, and setCurrentItem
        // below needs startIndex to be set.
        init();
        initViews();
        pagerAdapter = createPagerAdapter();
        fileViewPager.setAdapter(pagerAdapter);
        // false skips the scroll animation. The page listener is added only after this jump, so it
        // does not fire for the opening page.
        fileViewPager.setCurrentItem(startIndex, false);
        fileViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // curIndex is set before anything else because updatePlayInfo and the grid read
                // curIndex, not the position argument.
                curIndex = position;
                updateCurrentFile(position);
                // The qualified call reaches the activity's overridable hook, not the listener's
                // own method of the same name.
                AbsFilePagerActivity.this.onPageSelected(position);
            }
        });
        // The opening jump produced no onPageSelected, so the first file's title, info and grid
        // highlight are drawn here, from the curIndex that init set.
        updateCurrentFile(curIndex);
    }

    public void initViews() {
        fileViewPager = findViewById(R.id.file_view_pager);
        actionBarLayout = findViewById(R.id.acitonbar_layout);
        titleText = findViewById(R.id.tv_album_title);
        backButton = findViewById(R.id.btn_album_page_back);
        fileIndicator = findViewById(R.id.file_indicator);
        infoText = findViewById(R.id.file_info_text);
        portraitBottomLayout = findViewById(R.id.portrait_bottom_layout);
        landscapeBottomLayout = findViewById(R.id.landscape_bottom_layout);
        landscapeSideLayout = findViewById(R.id.landscape_side_layout);
        downloadBtnLay = findViewById(R.id.file_download_btn_lay);
        shareLayout = findViewById(R.id.file_share_btn_lay);
        editLayout = findViewById(R.id.file_edit_btn_lay);
        deleteLayout = findViewById(R.id.file_delete_btn_lay);
        toMp4Layout = findViewById(R.id.file_tomp4_lay);
        landscapeDownloadBtn = findViewById(R.id.landscape_file_download);
        landscapeShareBtn = findViewById(R.id.landscape_file_share);
        landscapeEditBtn = findViewById(R.id.landscape_file_edit);
        landscapeDeleteBtn = findViewById(R.id.landscape_file_delete);
        // One listener serves all of these views, and onClick tells them apart by id. Each id must
        // exist in the layout, because findViewById returns null for a missing one and
        // setOnClickListener would then throw.
        for (View v : new View[]{backButton, shareLayout, editLayout, deleteLayout, toMp4Layout,
                landscapeShareBtn, landscapeEditBtn, landscapeDeleteBtn, findViewById(R.id.landscape_file_snapshot)}) {
            v.setOnClickListener(this);
        }
        thumbGrid = findViewById(R.id.file_thumb_grid);
        thumbAdapter = new ThumbAdapter();
        thumbGrid.setAdapter(thumbAdapter);
        thumbGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions and pager positions both index urlList. When the position differs
                // from the shown page, this scrolls with animation and the page listener then
                // updates curIndex and the grid.
                fileViewPager.setCurrentItem(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The portrait and landscape twins of each button share one branch. An id with no branch
        // has no effect here, so a subclass that handles such an id overrides onClick.
        int id = v.getId();
        if (id == R.id.btn_album_page_back) {
            onBackPressed();
        } else if (id == R.id.file_share_btn_lay || id == R.id.landscape_file_share) {
            onShare();
        } else if (id == R.id.file_edit_btn_lay || id == R.id.landscape_file_edit) {
            onEdit();
        } else if (id == R.id.file_delete_btn_lay || id == R.id.landscape_file_delete) {
            onDelete();
        }
    }

    /** Back leaves the screen through exitPlayer. */
    @Override
    public void onBackPressed() {
        // The hardware back, the title bar's back button, and through AbsActionbarActivity the up
        // arrow and a sub page's back, all end in exitPlayer. Overriding exitPlayer therefore
        // covers every way out.
        exitPlayer();
    }

    public void exitPlayer() {
        finish();
    }

    /** The page at index is now shown (curIndex is index). */
    public void onPageSelected(int index) {
    }

    /** The file at index is now the shown one: the title, the info and the grid follow it. */
    public void updateCurrentFile(int index) {
        updatePlayInfo();
        thumbAdapter.notifyDataSetChanged();
    }

    /** Title, "n/total" and the time and size of the shown file. */
    public void updatePlayInfo() {
        // If urlList is still null, total is 0, which blanks the indicator and fails the range
        // check for any curIndex. Example: with 5 files and curIndex 5, the title and info are
        // blanked, while the indicator's clamp still shows 5/5.
        int total = urlList == null ? 0 : urlList.size();
        fileIndicator.setTotal(total);
        fileIndicator.setCurrent(curIndex);
        if (curIndex < 0 || curIndex >= total) {
            titleText.setText("");
            infoText.setText("");
            return;
        }
        titleText.setText(UrlUtils.getFileName(urlList.get(curIndex)));
        // Two spaces separate the time from the size. Formatter.formatFileSize scales the byte
        // count to a unit the locale shows, such as kB or MB.
        infoText.setText(getCreateTimeText(curIndex) + "  "
                + Formatter.formatFileSize(this, getFileSize(curIndex)));
    }

    /** When the file at position was made: a phone file's last change. */
    public String getCreateTimeText(int position) {
        // File.lastModified returns 0 for a path that is not a local file, so such an entry shows
        // the start of the epoch. Camera entries need this method overridden.
        return timeFormat.format(new Date(new File(urlList.get(position)).lastModified()));
    }

    /** Whether the file at position is on the phone. */
    public boolean isDownloadedAt(int position) {
        // This default treats every file as being on the phone. It only matters for the grid's
        // mark, which appears for camera files alone.
        return true;
    }

    /** Whether the files' camera has the app's online features. */
    public boolean isDeviceSupported() {
        return false;
    }

    /** Whether the pages show the videos' GPS tracks. */
    public boolean isTrackReady() {
        return true;
    }

    /** Plays the shown file again from its start (the controls' replay). */
    public void seekToStart() {
        // A seekTime of -1 tells playPage to start from the file's start, and the delay of 0 plays
        // at once.
        playPage(curIndex, -1, 0);
    }

    /** The status and navigation bars are shown or hidden. */
    public void setStatusBarVisible(boolean visible) {
        // Subclasses are told with animated false after the bars change.
        setBarsVisible(visible);
        onVisibilityChanged(visible, false);
    }

    /** The bars were shown or hidden. */
    public void onVisibilityChanged(boolean visible, boolean animated) {
    }

    /** The grid of all files: a thumbnail with the length (camera files: the time) of each. */
    public class ThumbAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The count follows urlList's size at the time it is asked, so the
            // notifyDataSetChanged in updateCurrentFile also picks up files added to or removed
            // from the list.
            return urlList == null ? 0 : urlList.size();
        }

        @Override
        public Object getItem(int position) {
            return urlList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when the grid offers one. Every field below is set again
            // on each call, so a reused cell keeps nothing from its last position.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(AbsFilePagerActivity.this).inflate(R.layout.item_file_thumb, parent, false);
            ImageView image = view.findViewById(R.id.file_thumb_image);
            TextView text = view.findViewById(R.id.file_thumb_text);
            TextView mark = view.findViewById(R.id.file_thumb_mark);
            // Glide is given the application context, so the load is not bound to this activity's
            // lifecycle. Calling into on a reused image view replaces that view's pending load.
            Glide.with(getApplicationContext()).load(getThumbnail(position)).into(image);
            // Phone files (fileStatus 0) show the subclass's length text, and camera files show
            // getCreateTimeText.
            text.setText(fileStatus == 0 ? getDurationText(position) : getCreateTimeText(position));
            // The mark is shown only for camera files that isDownloadedAt reports as on the phone.
            // With the default of true, every camera file shows it.
            mark.setVisibility(fileStatus != 0 && isDownloadedAt(position) ? View.VISIBLE : View.GONE);
            // The selected state highlights curIndex's cell, which is why every page change
            // redraws the grid.
            view.setSelected(position == curIndex);
            return view;
        }
    }
}
