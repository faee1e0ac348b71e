/*
 * Checks that each listed view binding can be created over its layout and finds every view it
 * declares. Each row is inflated in an app-themed context. A binding with a two-argument inflate
 * is treated as a merge layout and inflated into a fresh parent; any other row's layout is
 * inflated by id and passed to bind. The binding's root must be that exact view, and every public
 * instance field, read by reflection, must be non-null.
 */
package ui.binding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.viewbinding.ViewBinding;
import com.fentalix.beetsshort.R;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsInflateTest {
  /** Each binding in the build and the layout it binds; a layout with a merge root is inflated into a parent. */
  private static final Object[][] BINDINGS = {
      {ActivityCoinsRecordBinding.class, R.layout.activity_coins_record},
      {ActivityHistoryBinding.class, R.layout.activity_history},
      {CategoryMoreBinding.class, R.layout.item_discover_title},
      {CategoryRecyclerBinding.class, R.layout.item_discover_list_hot},
      {CategorySelectionBinding.class, R.layout.activity_category_selection},
      {CoinsRecordBinding.class, R.layout.item_coins_record},
      {ConstraintRootBinding.class, R.layout.fragment_video_error},
      {ContentTextBinding.class, R.layout.layout_preferred_item},
      {DetailLayoutBinding.class, R.layout.fragment_video_details},
      {FrameBinding.class, R.layout.fragment_video_native_ad},
      {FrameRootBinding.class, R.layout.fragment_video_native_ad},
      {HomeBinding.class, R.layout.fragment_home},
      {ItemCategoryTitleBinding.class, R.layout.item_category_title},
      {ItemDiscoverBannerBinding.class, R.layout.item_discover_banner},
      {ItemDiscoverHistoryBinding.class, R.layout.item_discover_history},
      {ItemDiscoverListBinding.class, R.layout.item_discover_list},
      {ItemIndexBinding.class, R.layout.item_video_select},
      {ItemVideoInfoBinding.class, R.layout.item_video_info},
      {ItemVideoPlayerBinding.class, R.layout.item_video_player},
      {JoVideoDetailBinding.class, R.layout.activity_jo_video_detail},
      {LanguageBinding.class, R.layout.activity_language},
      {LanguageItemBinding.class, R.layout.item_language},
      {MainBinding.class, R.layout.activity_main},
      {NativeListBinding.class, R.layout.activity_native_list},
      {PagerLayoutBinding.class, R.layout.fragment_video},
      {PreviewBinding.class, R.layout.item_video_des},
      {RecentPlayedBinding.class, R.layout.fragment_home_discover},
      {RecommendDialogBinding.class, R.layout.activity_recommend_dialog},
      {RecommendViewPageDialogBinding.class, R.layout.activity_recommend_view_page_dialog},
      {RecyclerBinding.class, R.layout.fragment_recycler},
      {RefreshListBinding.class, R.layout.fragment_refresh_list},
      {RefreshRecyclerBinding.class, R.layout.fragment_recycler_status},
      {RewardCountDownBinding.class, R.layout.layout_reward_count_down},
      {RewardsBinding.class, R.layout.activity_rewards},
      {SearchBinding.class, R.layout.activity_search},
      {SettingBinding.class, R.layout.activity_setting},
      {SignInBinding.class, R.layout.fragment_rewards},
      {SingleTextBinding.class, R.layout.item_resolution},
      {SplashBinding.class, R.layout.activity_splash},
      {TabFragmentBinding.class, R.layout.fragment_home_ranking},
      {TaskItemBinding.class, R.layout.item_watch},
      {TaskRewardBinding.class, R.layout.item_task_config},
      {TaskSignBinding.class, R.layout.item_sign},
      {TextOnlyBinding.class, R.layout.layout_video_category_2},
      {TitleBinding.class, R.layout.item_title},
      {UploadDataBinding.class, R.layout.activity_upload_data},
      {VideoCoverBinding.class, R.layout.item_home_all},
      {VideoDetailBinding.class, R.layout.activity_video_detail},
      {VideoFollowBinding.class, R.layout.item_history_play_list},
      {VideoFollowCardBinding.class, R.layout.item_history_follow_list},
      {VideoItemBinding.class, R.layout.fragment_recommend_video},
      {VideoListBottomBinding.class, R.layout.fragment_video_list_bottom},
      {VideoPauseBinding.class, R.layout.layout_video_pause},
      {VideoPlayerItemBinding.class, R.layout.item_video_player},
      {VideoRecyclerBinding.class, R.layout.item_video_hot_des},
      {VideoTitleBinding.class, R.layout.item_video_history},
      {WebViewBinding.class, R.layout.activity_webview},
      {databinding.ItemSignBinding.class, R.layout.item_sign},
  };

  /**
   * Decided by signature alone. A class with a public inflate(LayoutInflater, ViewGroup) counts as
   * a merge binding; getMethod finds only public methods.
   */
  private static boolean isMerge(Class<?> type) {
    try {
      type.getMethod("inflate", LayoutInflater.class, ViewGroup.class);
      return true;
    } catch (NoSuchMethodException e) {
      return false;
    }
  }

  @Test
  public void everyBindingInflatesItsLayoutAndFindsEachView() throws Exception {
    // Wrapping the application in the app's theme lets theme attributes that the layouts reference
    // resolve during inflation.
    Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_BeeShort);
    LayoutInflater inflater = LayoutInflater.from(context);
    // Rows are checked independently. Some layouts, such as fragment_video_native_ad,
    // item_video_player and item_sign, are listed under two bindings each, so each is inflated and
    // checked twice.
    for (Object[] row : BINDINGS) {
      Class<?> type = (Class<?>) row[0];
      // A new parent per row keeps one merge binding's views out of the next row's check.
      FrameLayout parent = new FrameLayout(context);
      View root;
      ViewBinding binding;
      if (isMerge(type)) {
        // a <merge> layout: its views go into the parent, which is the binding's root
        binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class, ViewGroup.class).invoke(null, inflater, parent);
        root = parent;
      } else {
        // The parent only supplies layout params. With attachToRoot false the inflated view is
        // returned unattached, and that view is what bind receives.
        root = inflater.inflate((Integer) row[1], parent, false);
        // bind is looked up and called statically through reflection, so a class without a public
        // static bind(View) throws here.
        binding = (ViewBinding) type.getMethod("bind", View.class).invoke(null, root);
      }
      // Compared by identity, not equality. For merge rows the root must be the parent that was
      // passed in.
      assertTrue(type.getSimpleName(), binding.getRoot() == root);
      // getFields returns public fields, including inherited ones. Static fields are skipped, and
      // each remaining field must hold a found view; otherwise the message names Class.field.
      for (Field field : type.getFields()) {
        if (!Modifier.isStatic(field.getModifiers())) {
          assertNotNull(type.getSimpleName() + "." + field.getName(), field.get(binding));
        }
      }
    }
  }
}
