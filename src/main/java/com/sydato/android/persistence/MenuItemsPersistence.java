package com.sydato.android.persistence;

import android.content.Context;
import android.net.Uri;

import com.sydato.android.controller.urilauncher.FragmentResolver;
import com.sydato.android.guide.DaoSession;
import com.sydato.android.guide.GuideMenuItem;
import com.sydato.android.guide.GuideMenuItemDao;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * A guide's menu, and where the user is in it: the current item, and the items visited before it,
 * newest last, to step back through.
 */
public class MenuItemsPersistence {

    private static final String INBOX_PURPOSE = "Messages";

    private final GuideMenuItemDao dao;
    private final Deque<Long> history = new ArrayDeque<>();
    private long currentId;

    MenuItemsPersistence(DaoSession session) {
        this.dao = session.getGuideMenuItemDao();
        // The user starts on the home item with an empty history.
        this.currentId = getHomeId();
    }

    public GuideMenuItem getItem(long id) {
        return dao.load(id);
    }

    /**
     * The top of the menu, in order.
     */
    public List<GuideMenuItem> getRootMenuItems() {
        // A null parent and a parent of 0 both mean the top level.
        return dao.queryBuilder()
                .whereOr(GuideMenuItemDao.Properties.ParentId.isNull(), GuideMenuItemDao.Properties.ParentId.eq(0))
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .list();
    }

    /**
     * The first item of the menu, which the guide opens on; 0 when the menu is empty.
     */
    public long getHomeId() {
        List<GuideMenuItem> root = getRootMenuItems();
        // For example, with root items ranked 2 and 5, home is the rank-2 item.
        return root.isEmpty() ? 0L : root.get(0).getId();
    }

    public GuideMenuItem getCurrentItem() {
        // 0 means no item, as for an empty menu.
        return currentId != 0L ? getItem(currentId) : null;
    }

    /**
     * The items beside the current one, in its folder.
     */
    public List<GuideMenuItem> getCurrentItems() {
        GuideMenuItem current = getCurrentItem();
        Long parentId = current != null ? current.getParentId() : null;
        // With no current item, or one at the top level, the root menu is listed.
        if (parentId == null || parentId == 0L) {
            return getRootMenuItems();
        }
        return dao.queryBuilder()
                .where(GuideMenuItemDao.Properties.ParentId.eq(parentId))
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .list();
    }

    public void setCurrentItem(long id) {
        // Choosing the current item again adds nothing to history.
        if (id != currentId) {
            // The 0 of an empty menu is never stored, so going back never lands on no item.
            if (currentId != 0L) {
                history.addLast(currentId);
            }
            currentId = id;
        }
    }

    /**
     * Goes back to the item visited before the current one; false when there is none.
     */
    public boolean previousItem() {
        if (history.isEmpty()) {
            return false;
        }
        // The item being left is not kept, so there is no stepping forward again.
        currentId = history.removeLast();
        return true;
    }

    /**
     * An item opens inside the guide's screen when its link names a module shown there; others,
     * such as the schedule or web links, open their own screen.
     */
    public boolean isSelectable(Context context, GuideMenuItem item) {
        return item != null && FragmentResolver.canResolve(item.getUrl(), context);
    }

    /**
     * The inbox of the guide's first messages item, named by the "i" parameter of its url; 0 when
     * there is none.
     */
    public long getFirstInboxId() {
        // The first item in rank order whose url has a numeric i wins. For example, a url ending
        // in ?i=42 gives 42.
        List<GuideMenuItem> items = dao.queryBuilder()
                .where(GuideMenuItemDao.Properties.Purpose.eq(INBOX_PURPOSE))
                .orderAsc(GuideMenuItemDao.Properties.Rank)
                .list();
        for (GuideMenuItem item : items) {
            String inbox = item.getUrl() != null ? Uri.parse(item.getUrl()).getQueryParameter("i") : null;
            if (inbox != null) {
                try {
                    return Long.parseLong(inbox);
                } catch (NumberFormatException ignore) {
                    // Not an inbox link; try the next item.
                }
            }
        }
        return 0L;
    }
}
