/*
 * Shows a swipeable series of full-screen onboarding images with a row of indicator dots, and a
 * launch button on the last page that opens the main screen. The images come from an array
 * resource. The same resource IDs build both the pager pages and the dots, so both have the same
 * count. onPageSelected keeps the dots and the launch button in step with the current page.
 */
package cc.dradebex.shelltree.welcome;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.dradebex.common.StatusBarUtil;
import cc.dradebex.shelltree.R;

import com.alibaba.android.arouter.facade.annotation.Route;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/welcome/onboarding")
public class OnboardingActivity extends AppCompatActivity
    implements ViewPager.OnPageChangeListener {
  private View launchButton;
  private LinearLayout indicatorContainer;
  private ImageView[] indicatorViews;
  private OnboardingPagerAdapter pagerAdapter;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtil.setLightStatusBar(this, false);
    setContentView(R.layout.activity_onboarding);

    // Finishing after navigation removes onboarding from the back stack, so pressing back on the
    // main screen does not return here.
    findViewById(R.id.onboarding_txt_launch).setOnClickListener(view -> {
      com.alibaba.android.arouter.launcher.ARouter.getInstance()
          .build("/root/main")
          .navigation();
      finish();
    });

    ViewPager pager = findViewById(R.id.onboarding_pager);
    indicatorContainer = findViewById(R.id.onboarding_container_indicator);
    launchButton = findViewById(R.id.onboarding_txt_launch);

    TypedArray array = getResources().obtainTypedArray(R.array.array_onboarding);

    // An entry that is not a resource gives ID 0 through getResourceId's default.
    int length = array.length();
    int[] resIds = new int[length];
    for (int i = 0; i < length; i++) {
      resIds[i] = array.getResourceId(i, 0);
    }
    // The typed array is recycled as soon as the IDs are copied out, and nothing reads it
    // afterwards.
    array.recycle();

    indicatorViews = new ImageView[resIds.length];
    for (int i = 0; i < resIds.length; i++) {
      ImageView imageView = new ImageView(this);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      // The margins are in pixels, not dp: 8 px on each side of every dot.
      params.setMargins(8, 0, 8, 0);
      imageView.setLayoutParams(params);
      imageView.setScaleType(ImageView.ScaleType.MATRIX);

      indicatorViews[i] = imageView;
      // The pager starts on the first page, so its dot starts as current.
      if (i == 0) {
        indicatorViews[i].setBackgroundResource(R.drawable.ic_indicator_current);
      } else {
        indicatorViews[i].setBackgroundResource(R.drawable.ic_indicator_normal);
      }

      indicatorContainer.addView(indicatorViews[i]);
    }

    pagerAdapter = new OnboardingPagerAdapter(this, resIds);
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(this);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {
    // On the last page the launch button replaces the dots. With 4 pages, position 3 shows the
    // button and positions 0 to 2 show the dots.
    if (position == indicatorViews.length - 1) {
      launchButton.setVisibility(View.VISIBLE);
      indicatorContainer.setVisibility(View.GONE);
    } else {
      launchButton.setVisibility(View.GONE);
      indicatorContainer.setVisibility(View.VISIBLE);
    }

    // Only the selected dot ends up current: its dot is set current on each pass, and every other
    // dot is set to normal.
    for (int i = 0; i < indicatorViews.length; i++) {
      indicatorViews[position].setBackgroundResource(R.drawable.ic_indicator_current);
      if (position != i) {
        indicatorViews[i].setBackgroundResource(R.drawable.ic_indicator_normal);
      }
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  static class OnboardingPagerAdapter extends PagerAdapter {
    /**
     * Every page view is built up front and kept for the adapter's life, so instantiateItem reuses
     * these views instead of creating new ones.
     */
    private List<View> pageViews = null;

    public OnboardingPagerAdapter(Activity activity, @DrawableRes int[] resIds) {
      pageViews = new ArrayList<>();
      // A null array leaves the adapter empty, with a count of 0.
      if (resIds != null) {
        for (int i = 0, length = resIds.length; i < length; i++) {
          ImageView imageView = new ImageView(activity);
          imageView.setScaleType(ImageView.ScaleType.FIT_XY);
          imageView.setImageResource(resIds[i]);
          ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT);
          imageView.setLayoutParams(params);
          pageViews.add(imageView);
        }
      }
    }

    @Override public int getCount() {
      return pageViews.size();
    }

    @Override public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override public Object instantiateItem(ViewGroup container, int position) {
      // The page view itself is returned as the key, which isViewFromObject matches by identity.
      container.addView(pageViews.get(position));
      return pageViews.get(position);
    }

    @Override public int getItemPosition(Object object) {
      // POSITION_NONE makes the pager drop and re-add every page whenever notifyDataSetChanged is
      // called.
      return POSITION_NONE;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

}
