/*
 * Shows a swipeable set of images whose URLs come in the intent's "image_urls" array, one fragment
 * per URL. A counter is formatted from the current 1-based page and the page count, and it is
 * refreshed on each page change. The start page is "image_index" from the intent, unless saved
 * state carries "STATE_POSITION". The back control closes the screen.
 */
package com.velmelix.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velmelix.webview.tools.photoview.image.HackyViewPager;

import com.velmelix.webview.tools.photoview.image.ImageDetailFragment;

public class ImagePagerActivity extends FragmentActivity {

    public HackyViewPager viewPager;
    public int currentIndex;
    public TextView pageIndicator;
    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getIntent().getStringExtra("S_ID")!=null){
            getIntent().getStringExtra("S_ID").equals("");
        }
        setContentView(R.layout.activity_image_pager);
        // Without an "image_index" extra the pager opens on the first image.
        currentIndex = getIntent().getIntExtra("image_index", 0);
        String[] urls = getIntent().getStringArrayExtra("image_urls");
        viewPager = findViewById(R.id.pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(),urls);
        viewPager.setAdapter(adapter);
        pageIndicator = findViewById(R.id.page_indicator);
        titleText = findViewById(R.id.title);
        // The first argument is a 1-based page number, so the counter starts at page 1 of the
        // adapter's count.
        CharSequence text = getString(R.string.viewpager_ib_text, 1, viewPager
                .getAdapter().getCount());
        titleText.setText("");
        pageIndicator.setText(text);
        LinearLayout buttonBack = findViewById(R.id.btn_top_back);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Pager positions are zero-based, so the third page (arg0 = 2) is shown as 3.
                CharSequence text = getString(R.string.viewpager_ib_text, arg0+1, viewPager
                        .getAdapter().getCount());
                pageIndicator.setText(text);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // Restored state wins over the intent, so a recreated screen returns to the page the user
        // last viewed.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("STATE_POSITION");
        }
        // This runs after the adapter is set, so the pager has pages to move to.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the visible page so that onCreate can read it back after recreation.
        outState.putInt("STATE_POSITION", viewPager.getCurrentItem());
    }

    /**
     * FragmentStatePagerAdapter builds fragments on demand and may destroy off-screen ones,
     * keeping only their saved state.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] imageUrls;

        public ImagePagerAdapter(FragmentManager fm, String[] imageUrls) {
            super(fm);
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // A missing URL array gives an empty pager instead of a NullPointerException.
            return imageUrls == null ? 0 : imageUrls.length;
        }


        @Override
        public Fragment getItem(int position) {
            // The pager asks only for positions from 0 to getCount() - 1, so the index stays
            // within the array.
            String url = imageUrls[position];
            return ImageDetailFragment.newInstance(url);
        }
    }
}
