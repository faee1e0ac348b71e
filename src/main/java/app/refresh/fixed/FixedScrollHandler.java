/*
 * Wraps a refresh layout's content view so it can scroll in step with the layout. It finds the
 * innermost scrollable descendant to use as the scroll target and attaches each view found on the
 * way to the refresh layout. It then moves the content and any pinned top or bottom views as the
 * layout is dragged. setUp must run first: it resolves the target and, when fixed views are given,
 * moves the content and those views into a FrameLayout that becomes rootView. Touches reselect the
 * target under the finger, takeOverScroll hands a fling to onAnimationUpdate, and pull checks go
 * to a replaceable ScrollState.
 */
package app.refresh.fixed;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.kernel.R;

import java.util.LinkedList;

import nestedscroll.ScrollableChild;
import nestedscroll.ScrollableParent;

import refreshcore.NestedScrollHandler;
import refreshcore.RefreshLayoutKernel;

import refreshlistener.ScrollHandler;
import refreshlistener.TouchInterceptor;

import refreshboundary.ScrollState;

import refreshutil.ViewAttacher;
import refreshutil.ViewUtils;

/**
 * 刷新内容包装：查找可滚动的目标视图，并在刷新布局滚动时移动内容与固定的顶部、底部视图
 */
public class FixedScrollHandler implements NestedScrollHandler, TouchInterceptor, ValueAnimator.AnimatorUpdateListener {

    /**
     * Scrolled by fling steps and reselected by touches; it starts as the given view.
     */
    protected View targetView;
    /**
     * Set only in the constructor here, so moveContent keeps translating the original view even
     * after rootView becomes the wrapper.
     */
    protected View contentView;
    /**
     * Outermost managed view, used by the pull checks and the touch offsets; setUp swaps it for
     * the FrameLayout wrapper when fixed views are given.
     */
    protected View rootView;
    /**
     * Views pinned by setUp; moveContent keeps each one at the offset clamped to its own side.
     */
    protected View fixedTopView;
    protected View fixedBottomView;

    /**
     * Answers the pull checks and holds the touch point; setScrollHandler may replace it.
     */
    protected ScrollState scrollState;
    protected boolean enablePullDown = true;
    protected boolean enablePullUp = true;
    /**
     * Last animated value seen, so that each frame scrolls only by the difference; takeOverScroll
     * seeds it with the velocity.
     */
    protected int lastOffset = 0;


    /**
     * All three view references start as the same view until setUp finds a deeper target or adds a
     * wrapper.
     */
    public FixedScrollHandler(View targetView) {
        this.scrollState = new ScrollState();

        this.targetView = targetView;
        this.contentView = targetView;
        this.rootView = targetView;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int values = (int) animation.getAnimatedValue();
        try {
            // The step is scaled by the target's vertical scale, so a flipped view scrolls the
            // other way: values 500 then 460 scroll by -40, or by +40 when scaleY is -1.
            float offset = values - lastOffset;
            float time = targetView.getScaleY();
            offset *= time;

            // AbsListView is scrolled through ViewUtils.scrollListBy rather than scrollBy.
            if (targetView instanceof AbsListView) {
                AbsListView absListView = (AbsListView) targetView;
                ViewUtils.scrollListBy(absListView, (int) offset);
            } else {
                targetView.scrollBy(0, (int) offset);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Updated even when scrolling threw, so a failed frame's distance is not added to the next
        // frame.
        lastOffset = values;
    }

    @Override
    public void updateTouchTarget(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        // Shifts the event point by rootView's left and top so it is relative to rootView.
        point.offset(-rootView.getLeft(), -rootView.getTop());
        // When resolveTarget found nothing deeper, the target stays rootView and no search runs;
        // otherwise the current target is kept if nothing scrollable is under the point.
        if (targetView != rootView) {
            targetView = findScrollChild(rootView, point, targetView);
        }
        // The point is stored only when a target distinct from rootView exists.
        if (targetView == rootView) {
            scrollState.touchPoint = null;
        } else {
            scrollState.touchPoint = point;
        }
    }

    /**
     * 安装滚动条修复，指定需要固定的顶部、底部
     */
    @Override
    public void setUp(RefreshLayoutKernel refreshLayout, View fixedHeader, View fixedFooter) {
        //# 设置滚动视图
        resolveTarget(rootView, refreshLayout);

        //# 若指定固定区域，构建固定区域(FrameLayout)
        if (fixedHeader != null || fixedFooter != null) {
            fixedTopView = fixedHeader;
            fixedBottomView = fixedFooter;

            // The wrapper takes rootView's index in the refresh layout, so the child order is
            // kept, and rootView fills the wrapper at index 0 beneath the fixed views.
            ViewGroup contentLayout = new FrameLayout(rootView.getContext());
            int tempIndex = refreshLayout.getRefreshLayout().getLayout().indexOfChild(rootView);
            refreshLayout.getRefreshLayout().getLayout().removeView(rootView);
            contentLayout.addView(rootView, 0, new ViewGroup.LayoutParams(-1, -1)); //把实际的内容视图，放到二层布局下
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            refreshLayout.getRefreshLayout().getLayout().addView(contentLayout, tempIndex, layoutParams);
            // From here on rootView is the wrapper, so the pull checks and the touch offsets use
            // it.
            rootView = contentLayout;

            if (fixedHeader != null) {
                fixedHeader.setTag(R.id.srl_tag, "fixed-top");
                ViewGroup.LayoutParams tempLayoutParams = fixedHeader.getLayoutParams();
                // The fixed view must already have a ViewGroup parent and layout params. A Space
                // of its measured height, sharing the same params object, keeps its gap in the old
                // layout while the view moves into the wrapper above the content.
                ViewGroup parent = (ViewGroup) fixedHeader.getParent();
                tempIndex = parent.indexOfChild(fixedHeader);
                parent.removeView(fixedHeader);
                tempLayoutParams.height = ViewUtils.measureViewHeight(fixedHeader);
                parent.addView(new Space(rootView.getContext()), tempIndex, tempLayoutParams);
                contentLayout.addView(fixedHeader, 1, tempLayoutParams);
            }

            if (fixedFooter != null) {
                fixedFooter.setTag(R.id.srl_tag, "fixed-bottom");
                ViewGroup.LayoutParams tempLayoutParams;
                ViewGroup parent;
                tempLayoutParams = fixedFooter.getLayoutParams();
                parent = (ViewGroup) fixedFooter.getParent();
                tempIndex = parent.indexOfChild(fixedFooter);
                parent.removeView(fixedFooter);
                // The params are copied before the height changes, so the footer keeps its own
                // height while only the Space gets the measured one; BOTTOM gravity pins it to the
                // wrapper's bottom.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(tempLayoutParams);
                tempLayoutParams.height = ViewUtils.measureViewHeight(fixedFooter);
                parent.addView(new Space(rootView.getContext()), tempIndex, tempLayoutParams);
                params.gravity = Gravity.BOTTOM;
                // Also inserted at index 1, which pushes any header already added to index 2; both
                // stay above the content.
                contentLayout.addView(fixedFooter, 1, params);
            }
        }
    }

    /**
     * 是否需要处理滚动事件
     */
    @Override
    public void setHandleScroll(boolean handle) {
        scrollState.handleScroll = handle;
    }

    /**
     * 如果可以，接手惯性滚动
     */
    @Override
    public ValueAnimator.AnimatorUpdateListener takeOverScroll(int velocity) {
        // Declines when the target cannot move in the fling's direction: a negative velocity needs
        // room to scroll down and a positive one room to scroll up. For example, velocity -1200 on
        // a list already at its end returns null.
        if (targetView == null || velocity == 0
                || velocity < 0 && !targetView.canScrollVertically(1)
                || velocity > 0 && !targetView.canScrollVertically(-1)) {
            return null;
        }
        // Seeds lastOffset so that the first animated frame's step is measured from the velocity
        // value.
        lastOffset = velocity;
        return this;
    }

    @Override
    public View getScrollableView() {
        return targetView;
    }

    /**
     * 是否可以下拉刷新
     */
    @Override
    public boolean canPullDown() {
        return enablePullDown && scrollState.canPullDown(rootView);
    }

    /**
     * 若存在固定的header/footer，在refreshlayout滚动时，固定位置
     */
    @Override
    public void moveContent(int offset, int fixHeaderId, int fixFooterId) {
        // Set when a header or footer found by id takes up the offset; the content then stays at
        // 0.
        boolean abort = false;

        //# 处理顶部
        if (fixHeaderId != -1) {
            // This local shadows the field: it is a view looked up by id inside contentView and is
            // handled apart from the views setUp pinned.
            View fixedTopView = contentView.findViewById(fixHeaderId);
            if (fixedTopView != null) {
                // A positive offset moves the header; otherwise only a leftover positive
                // translation is reset.
                if (offset > 0) {
                    fixedTopView.setTranslationY(offset);
                    abort = true;
                } else {
                    if (fixedTopView.getTranslationY() > 0) {
                        fixedTopView.setTranslationY(0);
                    }
                }
            }
        }

        //# 处理底部
        if (fixFooterId != -1) {
            View fixedBottomView = contentView.findViewById(fixFooterId);
            if (fixedBottomView != null) {
                // A negative offset moves the footer; otherwise only a leftover negative
                // translation is reset.
                if (offset < 0) {
                    fixedBottomView.setTranslationY(offset);
                    abort = true;
                } else {
                    if (fixedBottomView.getTranslationY() < 0) {
                        fixedBottomView.setTranslationY(0);
                    }
                }
            }
        }

        if (!abort) {
            contentView.setTranslationY(offset);
        } else {
            contentView.setTranslationY(0);
        }

        // The views from setUp follow only their own side of the offset: 120 puts the top view at
        // 120 and the bottom one at 0, while -80 puts the top one at 0 and the bottom one at -80.
        if (this.fixedTopView != null) {
            this.fixedTopView.setTranslationY(Math.max(0, offset));
        }
        if (this.fixedBottomView != null) {
            this.fixedBottomView.setTranslationY(Math.min(0, offset));
        }
    }

    /**
     * 设置滚动处理器
     */
    @Override
    public void setScrollHandler(ScrollHandler nextHandler) {
        // A ScrollState replaces the current one outright, without carrying over its touch point
        // or flags; any other handler is chained after the current state.
        if (nextHandler instanceof ScrollState) {
            scrollState = (ScrollState) nextHandler;
        } else {
            scrollState.nextHandler = nextHandler;
        }
    }

    /**
     * 是否可以上拉加载
     */
    @Override
    public boolean canPullUp() {
        return enablePullUp && scrollState.canPullUp(rootView);
    }

    /**
     * 查找可滚动的目标视图，并设为 targetView
     */
    protected void resolveTarget(View layout, RefreshLayoutKernel refreshLayout) {
        //# 找到 smart-refresh 第一个合适的孩子所在的树枝
        boolean isInEdit = rootView.isInEditMode();
        View reference = null;
        // Keeps descending while the found view is a nested parent that is not also a nested
        // child.
        while (reference == null
                || (reference instanceof ScrollableParent && !(reference instanceof ScrollableChild))) {
            // The first pass searches from layout including itself, and later passes search only
            // below the last view found; findScrollableView returns its argument when nothing
            // qualifies, which the equality check below relies on.
            layout = findScrollableView(layout, reference == null);

            if (layout == reference) { //没有更深的可滚动子视图
                break;
            }

            // In the layout editor views are not attached to the refresh layout, but the target is
            // still resolved.
            if (!isInEdit) {
                ViewAttacher.attach(layout, refreshLayout, this);
            }
            reference = layout;
        }

        // If nothing is scrollable, the first pass returns layout itself, so that view becomes the
        // target.
        if (reference != null) {
            targetView = reference;
        }
    }

    /**
     * 依据坐标，寻找孩子
     */
    protected View findScrollChild(View curView, PointF point, View lastFoundView) {
        //# 深度优先遍历
        if (curView instanceof ViewGroup && point != null) {
            ViewGroup parent = (ViewGroup) curView;
            PointF curOffset = new PointF();
            // Children are tried from last to first, so the one drawn on top wins. Only the first
            // child that contains the point is explored; a miss inside it yields lastFoundView
            // without trying its siblings.
            for (int i = parent.getChildCount(), id; i > 0; i--) {
                id = i - 1;
                View child = parent.getChildAt(id);
                if (ViewUtils.isTouchPointInView(parent, child, point.x, point.y, curOffset)) {
                    //# 找到可滚动的非ViewPager子视图则返回，否则深入子视图查找
                    if (!(child instanceof ViewPager)
                            && ViewUtils.isScrollableView(child)) {
                        return child;
                    }
                    // The point is shifted into the child's coordinates for the recursion and
                    // shifted back afterwards, so the caller's point, later stored in scrollState,
                    // stays relative to rootView.
                    point.offset(curOffset.x, curOffset.y);
                    View view = findScrollChild(child, point, lastFoundView);
                    point.offset(-curOffset.x, -curOffset.y);
                    return view;
                }
            }
        }
        return lastFoundView;
    }

    /**
     * 广度优先查找第一个可滚动的视图，找不到时返回 view 本身
     */
    protected View findScrollableView(View view, boolean includeSelf) {
        LinkedList<View> list = new LinkedList<>();
        list.add(view);
        View found = null;
        // Breadth-first, so the shallowest scrollable view wins and ties go to child order; null
        // entries are skipped.
        while (list.size() > 0 && found == null) {
            View curView = list.poll();
            if (curView != null) {
                //# 跳过自身（若不包含自身）或不可滚动的视图，并将其子视图入列
                if ((!includeSelf && curView == view) || !ViewUtils.isScrollableView(curView)) {
                    if (curView instanceof ViewGroup) {
                        ViewGroup vg = (ViewGroup) curView;
                        for (int i = 0; i < vg.getChildCount(); i++) {
                            list.add(vg.getChildAt(i));
                        }
                    }
                } else {
                    found = curView;
                }
            }
        }
        // Returning view itself when nothing qualifies is what resolveTarget takes to mean there
        // is no deeper scrollable view.
        return found != null ? found : view;
    }
}
