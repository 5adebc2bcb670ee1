package com.sydato.android.persistence;

import com.sydato.android.guide.GuidePoi;
import com.sydato.android.guide.GuidePoiDao;

import java.util.List;

/**
 * Which points of interest a list shows: those of one category, in rank order.
 */
public class PoiQuery {

    private final String category;

    public PoiQuery(String category) {
        this.category = category;
    }

    public List<GuidePoi> list(GuideDatabase db) {
        // Matches the stored categories value exactly, in rank order.
        return db.getSession().getGuidePoiDao().queryBuilder()
                .where(GuidePoiDao.Properties.Categories.eq(category))
                .orderAsc(GuidePoiDao.Properties.Rank)
                .list();
    }
}
