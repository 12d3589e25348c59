/*
 * Stand-in for the calendar component used by TimeLineChart: the date area, which draws one row
 * per category and one bar per activity, and lets the user drag the bars in time.
 */
package com.miginfocom.beans;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.calendar.datearea.ActivityMoveEvent;
import com.miginfocom.calendar.datearea.ActivityMoveListener;
import com.miginfocom.util.KeySequence;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.states.ToolTipProvider;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The date area. Inside its border it draws, top to bottom, one row of {@link #ROW_HEIGHT} pixels
 * per category: for each category root id, the root category itself (when the root is shown) and
 * then every category whose parent is that root, in the order the categories were first added to
 * the {@link CategoryDepository}. Each row starts with a header column of {@link #HEADER_WIDTH}
 * pixels holding the category name; the rest of the width is the visible date range, from its
 * start at the left edge to its end at the right edge. Every activity of the
 * {@link ActivityDepository} is drawn as a bar in the row of its first category id, from its
 * start to the end of its last millisecond, with its summary as text and its background from the
 * static overrides of {@link AShape#A_PAINT}. A bar dragged sideways is moved by the dragged
 * time, after every {@link ActivityMoveListener} has seen (and perhaps changed) the new range.
 * The other settings are only kept.
 */
public class DateAreaBean extends JComponent {
    private static final long serialVersionUID = -2906183520413526137L;
    private static final Logger logger = LogManager.getLogger(DateAreaBean.class);
    /** Width in pixels of the column that holds the category names, left of the bars. */
    public static final int HEADER_WIDTH = 120;
    /** Height in pixels of each category row. */
    public static final int ROW_HEIGHT = 20;
    /** Space in pixels between a bar and the top and bottom of its row. */
    private static final int BAR_GAP = 2;
    private static final int PREFERRED_AREA_WIDTH = 600;
    private static final int PREFERRED_ROWS = 12;
    private static final String DATE_FORMAT = "yyyyMMdd'T'HHmmssSSS";
    private static final TimeZone GMT = TimeZone.getTimeZone("GMT");
    private static final Color DEFAULT_BAR_PAINT = new Color(180, 196, 236);
    private static final Color HEADER_PAINT = new Color(221, 221, 255);
    private static final Color ROOT_PAINT = new Color(204, 204, 255);
    private static final Color GRID_COLOR = new Color(153, 153, 153);

    private WestCategoryHeaderBean categoryHeader;
    private DateHeaderBean northDateHeader;
    private GridDimensionLayoutBean primaryDimensionLayout;
    private GridDimensionLayoutBean secondaryDimensionLayout;
    private int primaryDimensionCellType;
    private Integer wrapBoundary;
    private Border dateAreaInnerBorder;
    private boolean designTimeHelp;
    private String licenseKey;
    private boolean noExpandedFolderGridLine;
    private KeySequence noSnapKeySequence;
    private ToolTipProvider toolTipProvider;

    private Object[] categoryRootIDs = new Object[0];
    private boolean categoryShowRoot;
    private DateRange selectableRange;
    private boolean visibleRangeSet;
    private long visibleStart;
    private long visibleEnd;
    private final List<ActivityMoveListener> moveListeners = new ArrayList<ActivityMoveListener>();

    /** The activity being dragged, or null. */
    private Activity dragActivity;
    private int pressX;
    private int dragX;

    /**
     * Makes an empty date area, with no visible range yet.
     */
    public DateAreaBean() {
        setOpaque(true);
        setBackground(Color.WHITE);
        setForeground(Color.DARK_GRAY);
        setFont(new Font("sansserif", Font.PLAIN, 11));
        final MouseAdapter dragHandler = new DragHandler();
        addMouseListener(dragHandler);
        addMouseMotionListener(dragHandler);
    }

    /**
     * @param categoryHeader the look of the category header (kept)
     */
    public void setCategoryHeader(final WestCategoryHeaderBean categoryHeader) {
        this.categoryHeader = categoryHeader;
    }

    /**
     * @param northDateHeader the date header above the rows (kept)
     */
    public void setNorthDateHeader(final DateHeaderBean northDateHeader) {
        this.northDateHeader = northDateHeader;
    }

    /**
     * @param layout the layout of the time dimension (kept)
     */
    public void setPrimaryDimensionLayout(final GridDimensionLayoutBean layout) {
        this.primaryDimensionLayout = layout;
    }

    /**
     * @param layout the layout of the rows (kept)
     */
    public void setSecondaryDimensionLayout(final GridDimensionLayoutBean layout) {
        this.secondaryDimensionLayout = layout;
    }

    /**
     * @param cellType the header cell type that lays out the time dimension (kept)
     */
    public void setPrimaryDimensionCellType(final int cellType) {
        this.primaryDimensionCellType = cellType;
    }

    /**
     * @param wrapBoundary the time unit at which rows wrap, or null for no wrapping (kept)
     */
    public void setWrapBoundary(final Integer wrapBoundary) {
        this.wrapBoundary = wrapBoundary;
    }

    /**
     * @param rootIDs the ids of the root categories whose children are shown as rows
     */
    public void setCategoryRootIDs(final Object[] rootIDs) {
        this.categoryRootIDs = rootIDs == null ? new Object[0] : rootIDs.clone();
        repaint();
    }

    /**
     * @param showRoot true to show each root category as a row above its children
     */
    public void setCategoryShowRoot(final boolean showRoot) {
        this.categoryShowRoot = showRoot;
        repaint();
    }

    /**
     * @param border the border inside the date area (kept)
     */
    public void setDateAreaInnerBorder(final Border border) {
        this.dateAreaInnerBorder = border;
    }

    /**
     * @param designTimeHelp true to show help at design time (kept)
     */
    public void setDesignTimeHelp(final boolean designTimeHelp) {
        this.designTimeHelp = designTimeHelp;
    }

    /**
     * @param licenseKey the licence key (kept; nothing checks it)
     */
    public void setLicenseKey(final String licenseKey) {
        this.licenseKey = licenseKey;
    }

    /**
     * @param noGridLine true to draw no grid line under expanded folders (kept)
     */
    public void setNoExpandedFolderGridLine(final boolean noGridLine) {
        this.noExpandedFolderGridLine = noGridLine;
    }

    /**
     * @return this date area, which draws the rows and bars itself
     */
    public DateAreaBean getDateArea() {
        return this;
    }

    /**
     * @return this date area, which draws the rows and bars itself
     */
    public DateAreaBean getDefaultDateArea() {
        return this;
    }

    /**
     * @param keySequence the keys that turn snapping off while dragging (kept; bars never snap)
     */
    public void setNoSnapKeySequence(final KeySequence keySequence) {
        this.noSnapKeySequence = keySequence;
    }

    /**
     * @param provider the tooltip provider (kept)
     */
    public void setToolTipProvider(final ToolTipProvider provider) {
        this.toolTipProvider = provider;
    }

    /**
     * @param range the range that dragged activities are kept inside, or null for no limit
     */
    public void setSelectableRange(final DateRange range) {
        this.selectableRange = range;
    }

    /**
     * Sets the range of time shown across the bar part of the rows.
     *
     * @param range two GMT times in the format yyyyMMdd'T'HHmmssSSS joined by "-": the time at the
     *        left edge, then the time at the right edge
     * @throws IllegalArgumentException when the text is not in that form
     */
    public void setVisibleDateRangeString(final String range) {
        assert range != null : "DateAreaBean: null visible range";
        final int dash = range.indexOf('-');
        if (dash < 0)
            throw new IllegalArgumentException("Not a date range: " + range);
        final SimpleDateFormat format = newFormat();
        try {
            final long start = format.parse(range.substring(0, dash)).getTime();
            final long end = format.parse(range.substring(dash + 1)).getTime();
            visibleStart = start;
            visibleEnd = end;
            visibleRangeSet = true;
        } catch (final ParseException ex) {
            throw new IllegalArgumentException("Not a date range: " + range, ex);
        }
        repaint();
    }

    /**
     * @return the visible range in the form setVisibleDateRangeString takes, or null when none is set
     */
    public String getVisibleDateRangeString() {
        if (!visibleRangeSet)
            return null;
        final SimpleDateFormat format = newFormat();
        return format.format(new Date(visibleStart)) + "-" + format.format(new Date(visibleEnd));
    }

    /**
     * @param listener told of every activity the user drags, before it is moved
     */
    public void addActivityMoveListener(final ActivityMoveListener listener) {
        assert listener != null : "DateAreaBean: null move listener";
        moveListeners.add(listener);
    }

    /**
     * @return the set preferred size, or room for the header column, a 600 pixel wide date range
     *         and at least twelve rows
     */
    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet())
            return super.getPreferredSize();
        final Insets in = getInsets();
        final int rows = Math.max(PREFERRED_ROWS, getRows().size());
        return new Dimension(in.left + in.right + HEADER_WIDTH + PREFERRED_AREA_WIDTH, in.top + in.bottom + rows * ROW_HEIGHT);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            if (isOpaque()) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }
            final Insets in = getInsets();
            final int width = getWidth() - in.left - in.right;
            g2.setFont(getFont());
            final FontMetrics fm = g2.getFontMetrics();
            final List<Category> rows = getRows();
            for (int i = 0; i < rows.size(); i++) {
                final Category row = rows.get(i);
                final int y = in.top + i * ROW_HEIGHT;
                final boolean root = isRoot(row);
                g2.setColor(root ? ROOT_PAINT : HEADER_PAINT);
                g2.fillRect(in.left, y, root ? width : HEADER_WIDTH, ROW_HEIGHT);
                g2.setColor(GRID_COLOR);
                g2.drawRect(in.left, y, width - 1, ROW_HEIGHT - 1);
                if (!root)
                    g2.drawLine(in.left + HEADER_WIDTH, y, in.left + HEADER_WIDTH, y + ROW_HEIGHT - 1);
                if (row.getName() != null) {
                    // a root row is a title across the whole width; other names stay in the header column
                    final Graphics2D text = (Graphics2D) g2.create(in.left, y, root ? width : HEADER_WIDTH, ROW_HEIGHT);
                    text.setColor(getForeground());
                    text.drawString(row.getName(), 4, (ROW_HEIGHT + fm.getAscent() - fm.getDescent()) / 2);
                    text.dispose();
                }
            }
            for (final Activity activity : ActivityDepository.getInstance().getActivities()) {
                final Rectangle bar = getBar(activity, rows);
                if (bar != null)
                    paintBar(g2, activity, bar);
            }
        } finally {
            g2.dispose();
        }
    }

    private void paintBar(final Graphics2D g2, final Activity activity, final Rectangle bar) {
        final Object override = ActivityInteractor.getStaticOverride(AShape.A_PAINT, new ActivityView(activity), DEFAULT_BAR_PAINT);
        g2.setPaint(override instanceof Paint ? (Paint) override : DEFAULT_BAR_PAINT);
        g2.fillRoundRect(bar.x, bar.y, bar.width, bar.height, 6, 6);
        g2.setColor(GRID_COLOR);
        g2.drawRoundRect(bar.x, bar.y, bar.width - 1, bar.height - 1, 6, 6);
        if (activity.getSummary() != null) {
            final Graphics2D text = (Graphics2D) g2.create(bar.x, bar.y, bar.width, bar.height);
            final FontMetrics fm = text.getFontMetrics();
            text.setColor(getForeground());
            text.drawString(activity.getSummary(), 3, (bar.height + fm.getAscent() - fm.getDescent()) / 2);
            text.dispose();
        }
    }

    /**
     * @return the categories shown as rows, top first
     */
    private List<Category> getRows() {
        final List<Category> all = CategoryDepository.getCategories();
        final List<Category> rows = new ArrayList<Category>();
        for (final Object rootID : categoryRootIDs) {
            for (final Category c : all) {
                if (categoryShowRoot && Objects.equals(c.getId(), rootID))
                    rows.add(c);
            }
            for (final Category c : all) {
                if (Objects.equals(c.getParentID(), rootID) && !Objects.equals(c.getId(), rootID))
                    rows.add(c);
            }
        }
        return rows;
    }

    private boolean isRoot(final Category category) {
        for (final Object rootID : categoryRootIDs) {
            if (Objects.equals(category.getId(), rootID))
                return true;
        }
        return false;
    }

    /**
     * @return the bounds of the activity's bar as drawn now (shifted when it is being dragged), or
     *         null when it is not shown
     */
    private Rectangle getBar(final Activity activity, final List<Category> rows) {
        if (!visibleRangeSet || visibleEnd <= visibleStart || activity.getCategoryIDs().isEmpty())
            return null;
        int row = -1;
        for (int i = 0; i < rows.size() && row < 0; i++) {
            if (Objects.equals(rows.get(i).getId(), activity.getCategoryIDs().get(0)))
                row = i;
        }
        final Insets in = getInsets();
        final int areaX = in.left + HEADER_WIDTH;
        final int areaWidth = getWidth() - in.right - areaX;
        if (row < 0 || areaWidth <= 0)
            return null;
        final ImmutableDateRange range = activity.getDateRangeForReading();
        final int shift = activity == dragActivity ? dragX - pressX : 0;
        int left = toX(range.getStartMillis(), areaX, areaWidth) + shift;
        int right = toX(range.getEndMillis() + 1L, areaX, areaWidth) + shift;
        left = Math.max(left, areaX);
        right = Math.min(right, areaX + areaWidth);
        if (right < left)
            return null;
        // a very short activity still gets a bar that can be seen and grabbed
        right = Math.max(right, left + 2);
        return new Rectangle(left, in.top + row * ROW_HEIGHT + BAR_GAP, right - left, ROW_HEIGHT - 2 * BAR_GAP);
    }

    private int toX(final long millis, final int areaX, final int areaWidth) {
        return areaX + (int) Math.round((double) (millis - visibleStart) * areaWidth / (visibleEnd - visibleStart));
    }

    private static SimpleDateFormat newFormat() {
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(GMT);
        format.setLenient(false);
        return format;
    }

    /**
     * Moves an activity by a time, as the user dragged it: the new range is kept inside the
     * selectable range, shown to every move listener, and then given to the activity.
     */
    private void moveActivity(final Activity activity, final long shiftMillis) {
        final ImmutableDateRange old = activity.getDateRangeForReading();
        long start = old.getStartMillis() + shiftMillis;
        long end = old.getEndMillis() + shiftMillis;
        if (selectableRange != null) {
            if (start < selectableRange.getStartMillis()) {
                end += selectableRange.getStartMillis() - start;
                start = selectableRange.getStartMillis();
            }
            if (end > selectableRange.getEndMillis()) {
                start = Math.max(selectableRange.getStartMillis(), start - (end - selectableRange.getEndMillis()));
                end = selectableRange.getEndMillis();
            }
        }
        final DateRange newRange = new DateRange(new Date(start), new Date(end), false, GMT, Locale.getDefault());
        final ActivityMoveEvent event = new ActivityMoveEvent(this, activity, newRange);
        for (final ActivityMoveListener listener : new ArrayList<ActivityMoveListener>(moveListeners))
            listener.activityMoved(event);
        activity.setDateRange(new ImmutableDateRange(newRange));
        logger.debug("Activity " + activity.getID() + " moved to " + newRange.getStartMillis() + "-" + newRange.getEndMillis());
        repaint();
    }

    /**
     * Drags a bar sideways: a press on a bar picks it, drags shift it on screen, and the release
     * moves its activity by the dragged time.
     */
    private class DragHandler extends MouseAdapter {
        @Override
        public void mousePressed(final MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e))
                return;
            final List<Category> rows = getRows();
            final List<Activity> activities = ActivityDepository.getInstance().getActivities();
            // the bar drawn last is on top, so search from the end
            for (int i = activities.size() - 1; i >= 0 && dragActivity == null; i--) {
                final Rectangle bar = getBar(activities.get(i), rows);
                if (bar != null && bar.contains(e.getPoint()))
                    dragActivity = activities.get(i);
            }
            pressX = e.getX();
            dragX = e.getX();
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            if (dragActivity == null)
                return;
            dragX = e.getX();
            repaint();
        }

        @Override
        public void mouseReleased(final MouseEvent e) {
            if (dragActivity == null)
                return;
            final Activity activity = dragActivity;
            dragActivity = null;
            final Insets in = getInsets();
            final int areaWidth = getWidth() - in.left - in.right - HEADER_WIDTH;
            final long shift = Math.round((double) (e.getX() - pressX) * (visibleEnd - visibleStart) / areaWidth);
            if (shift != 0L)
                moveActivity(activity, shift);
            else
                repaint();
        }
    }
}
