/*
 * A TabHost that builds its own tab strip and a zero-sized content frame, then tells a
 * TabChangeListener which tab index was chosen. Each tab's tag is its index as text, set when it
 * is added and parsed back when the selection changes. As a ViewPager page listener it selects the
 * tab matching the page, which in turn reaches the listener.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

public class MaterialTab extends TabHost implements ViewPager.OnPageChangeListener {
    private int tabLayout = R.layout.tab_widget;
    private int tabBackgroundRes = R.drawable.bg_tab_widget;
    private final TabWidget tabWidget;



    private Context context;
    private final LayoutInflater inflater;
    private TabChangeListener tabChangeListener;

    public MaterialTab(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setBackgroundResource(tabBackgroundRes);
        int heightTab = context.getResources().getDimensionPixelSize(R.dimen.tab_manager_height);
        tabWidget = new TabWidget(context);
        tabWidget.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightTab));
        // TabHost.setup() looks for children with the ids android.R.id.tabs and
        // android.R.id.tabcontent, so both ids must be set before setup() runs.
        tabWidget.setId(android.R.id.tabs);
        tabWidget.setStripEnabled(false);
        tabWidget.setShowDividers(0);
        addView(tabWidget);

        FrameLayout tabContent = new FrameLayout(context);
        // A 0x0 frame: tabs carry no content of their own, so the page views must be shown by
        // something else.
        tabContent.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        tabContent.setId(android.R.id.tabcontent);
        addView(tabContent);
        setup();

        // The tag is the decimal index from addTabWithTitle, so parseInt yields the position.
        setOnTabChangedListener(tabTag -> onTabSelected(tabTag));

        // Density times 0.0 is always 0, so the elevation is zero.
        ViewCompat.setElevation(this, getResources().getDisplayMetrics().density * 0.0F);
    }

    private void onTabSelected(String tagId) {
        if (tabChangeListener != null)
            tabChangeListener.onTabChanged(Integer.parseInt(tagId));
    }

    public void addTabWithTitle(int tabTitle) {
        // Read on each add, so setLayoutId only affects tabs added after it. The inflated layout
        // must be a RelativeLayout holding tv_title_tab.
        int layoutId = getLayoutId();
        RelativeLayout tabIndicator = (RelativeLayout) inflater.inflate(layoutId, tabWidget, false);
        TextView tabTextView = tabIndicator.findViewById(R.id.tv_title_tab);
        FontManager.applyProductSansBold(context,tabTextView);
        tabTextView.setText(tabTitle);
        // The count before adding: the first tab gets "0", the second "1", matching its index.
        String specId = String.valueOf(tabWidget.getTabCount());
        addTab(newTabSpec(specId).setIndicator(tabIndicator).setContent(android.R.id.tabcontent));
    }

    public void alignTabsStart() {
        tabWidget.setGravity(Gravity.START);
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    protected int getLayoutId() {
        return tabLayout;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int r, int b) {
        super.onLayout(changed, left, top, r, b);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public void onPageSelected(int i) {
        // Moves the tab row to the swiped page; TabHost's change callback then passes the index on
        // to tabChangeListener.
        setCurrentTab(i);
    }

    public void setLayoutId(int resId) {
        tabLayout = resId;
    }


    /**
     * Unlike the field's initial value, which the constructor applies, this stores and applies the
     * new background at once.
     */
    public void setNewBackgroundResource(int resId) {
        tabBackgroundRes = resId;
        setBackgroundResource(resId);
    }

    public void setOnTabChangeListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    public interface TabChangeListener {
        void onTabChanged(int tabId);
    }
}
