// Stand-in for the emoticons keyboard library (com.keyboard.view.EmoticonsPageView): pages of keys, the faces
// of each set of the builder in a grid of 7 columns by 3 rows with the delete key last. Picking a key hands
// it to the IView listener; the page listener is told the page counts and moves (for the indicator dots).
package com.keyboard.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.keyboard.bean.EmoticonBean;
import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.keyboard.utils.EmoticonsUtils;

import java.util.ArrayList;
import java.util.List;

public class EmoticonsPageView extends ViewPager {

    public interface OnEmoticonsPageViewListener {
        void emoticonsPageViewInitFinish(int count);

        void emoticonsPageViewCountChanged(int count);

        void playTo(int position);

        void playBy(int oldPosition, int newPosition);
    }

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    private static final int FACES_PER_PAGE = COLUMNS * ROWS - 1;

    /** The keys of each page. */
    private final List<List<EmoticonBean>> pages = new ArrayList<List<EmoticonBean>>();
    /** The set each page belongs to, and the first page of each set. */
    private final List<Integer> setOfPage = new ArrayList<Integer>();
    private final List<Integer> firstPageOfSet = new ArrayList<Integer>();

    private OnEmoticonsPageViewListener onIndicatorListener;
    private I.IView iViewListener;
    private int currentPage;

    public EmoticonsPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                movedTo(position);
            }
        });
    }

    public void setOnIndicatorListener(OnEmoticonsPageViewListener listener) {
        this.onIndicatorListener = listener;
    }

    public void setIViewListener(I.IView listener) {
        this.iViewListener = listener;
    }

    /** Lays out the pages of the builder's sets and shows the first. */
    public void setBuilder(EmoticonsKeyboardBuilder builder) {
        pages.clear();
        setOfPage.clear();
        firstPageOfSet.clear();
        List<List<EmoticonBean>> sets = builder.getSets();
        for (int set = 0; set < sets.size(); set++) {
            List<EmoticonBean> faces = sets.get(set);
            firstPageOfSet.add(pages.size());
            for (int from = 0; from == 0 || from < faces.size(); from += FACES_PER_PAGE) {
                List<EmoticonBean> page = new ArrayList<EmoticonBean>(faces.subList(from, Math.min(from + FACES_PER_PAGE, faces.size())));
                page.add(new EmoticonBean(EmoticonBean.EVENT_TYPE_DELETE, EmoticonsUtils.DELETE_ICON, ""));
                pages.add(page);
                setOfPage.add(set);
            }
        }
        currentPage = 0;
        setAdapter(new PagesAdapter());
        setCurrentItem(0, false);
        if (onIndicatorListener != null && !pages.isEmpty()) {
            onIndicatorListener.emoticonsPageViewInitFinish(pageCountOfSet(0));
            onIndicatorListener.playTo(0);
        }
    }

    /** Shows the first page of the set. */
    public void setPageSelect(int setIndex) {
        if (setIndex >= 0 && setIndex < firstPageOfSet.size()) {
            setCurrentItem(firstPageOfSet.get(setIndex), false);
        }
    }

    private void movedTo(int position) {
        int oldSet = setOfPage.get(currentPage);
        int newSet = setOfPage.get(position);
        int oldInSet = currentPage - firstPageOfSet.get(oldSet);
        int newInSet = position - firstPageOfSet.get(newSet);
        currentPage = position;
        if (oldSet != newSet) {
            if (onIndicatorListener != null) {
                onIndicatorListener.emoticonsPageViewCountChanged(pageCountOfSet(newSet));
                onIndicatorListener.playTo(newInSet);
            }
            if (iViewListener != null) {
                iViewListener.onPageChangeTo(newSet);
            }
        } else if (onIndicatorListener != null) {
            onIndicatorListener.playBy(oldInSet, newInSet);
        }
    }

    private int pageCountOfSet(int set) {
        int end = set + 1 < firstPageOfSet.size() ? firstPageOfSet.get(set + 1) : pages.size();
        return end - firstPageOfSet.get(set);
    }

    private class PagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final List<EmoticonBean> keys = pages.get(position);
            GridView grid = new GridView(getContext());
            grid.setNumColumns(COLUMNS);
            grid.setGravity(Gravity.CENTER);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setAdapter(new KeysAdapter(keys));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    if (iViewListener != null) {
                        iViewListener.onItemClick(keys.get(index));
                    }
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class KeysAdapter extends BaseAdapter {

        private final List<EmoticonBean> keys;

        KeysAdapter(List<EmoticonBean> keys) {
            this.keys = keys;
        }

        @Override
        public int getCount() {
            return keys.size();
        }

        @Override
        public Object getItem(int position) {
            return keys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(getContext());
                int size = (int) (40 * getResources().getDisplayMetrics().density);
                image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                int padding = size / 6;
                image.setPadding(padding, padding, padding, padding);
            }
            EmoticonBean bean = keys.get(position);
            image.setImageBitmap(EmoticonsUtils.getFaceBitmap(bean.getIconUri()));
            image.setContentDescription(bean.getEventType() == EmoticonBean.EVENT_TYPE_DELETE ? "删除" : bean.getContent());
            if (iViewListener != null) {
                iViewListener.onItemDisplay(bean);
            }
            return image;
        }
    }
}
