/*
 * Shows a scenario's platforms, sources and modes as draggable bars on a time line built from MiG
 * calendar beans, with each item on its own row. setScenario must be called before any
 * interaction: it clears the maps, sets the visible range from the scenario, then walks platforms,
 * their sources and their modes depth first. For each item it stores the item under its PSM id in
 * locModeMap and creates a brokered category row and an activity built with that id and tagged
 * with its parent's key. When a bar is dragged, activityMoved finds the item by the activity ID,
 * clamps the new range to the parent's span, writes start and duration back to the item, and flags
 * both the activity and the scenario as modified. A static paint override colours bars from the
 * same map and flag, and getChanges hands back the edited scenario.
 */
package msmt.nemo.view;

import com.miginfocom.ashape.interaction.InteractionEvent;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.beans.WestCategoryHeaderBean;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.DefaultActivity;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.category.Category;
import com.miginfocom.calendar.category.CategoryDepository;
import com.miginfocom.calendar.datearea.ActivityMoveEvent;
import com.miginfocom.calendar.datearea.ActivityMoveListener;
import com.miginfocom.calendar.grid.DateBoundaryException;
import com.miginfocom.calendar.grid.GridLineException;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.calendar.header.DefaultSubRowLevel;
import com.miginfocom.util.KeySequence;
import com.miginfocom.util.PropertyKey;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.gfx.ShapeGradientPaint;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;
import com.miginfocom.util.states.ToolTipProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToolTip;

import msmt.model.ISchedulable;
import msmt.model.Mode;
import msmt.model.ParentalUnit;
import msmt.model.Platform;
import msmt.model.Scenario;
import msmt.model.Source;
import msmt.utils.Duration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Registers itself as the date area's move listener in initComponents, so activityMoved receives
 * every drag of a bar.
 */
public class TimeLineChart extends JPanel implements ActivityMoveListener {
	private static final long serialVersionUID = 8150159879111274575L;
	/**
	 * Scenario given to setScenario; activityMoved edits its items in place and getChanges returns
	 * it.
	 */
	private Scenario localScenario;
	/**
	 * Maps each PSM id, plus SCENARIO_KEY for the scenario itself, to its model item; the move
	 * handler, parent clamping and paint override all resolve activities through it. A repeated id
	 * replaces the earlier entry.
	 */
	private final Map<String, ISchedulable> locModeMap = new HashMap<String, ISchedulable>();
	/**
	 * Filled with the platforms by setScenario and cleared with locModeMap.
	 */
	private final Map<String, ParentalUnit<?>> parentalList = new HashMap<String, ParentalUnit<?>>();
	private final DateAreaBean dateArea;
	private static final Logger logger = LogManager.getLogger(TimeLineChart.class);
	/**
	 * ID of the root category; every row category added below names it as parent, and the date
	 * area is rooted at it.
	 */
	private static final String CATEGORYID_STRING = "TestEvent";
	/** Top header gradient paint */
	private Paint[] topHeaderGradientPaint = { new ShapeGradientPaint(new Color(204, 204, 255), new Color(221, 221, 255), 90f, 1, .5f, false), };
	/** Color of labels in the top header */
	private Paint[] topHeaderLabelColor = { new Color(70, 70, 70) };
	/** Left header gradient paint */
	private Paint[] leftHeaderGradientPaint = { new ShapeGradientPaint(new Color(204, 204, 255), new Color(221, 221, 255), 90f, 1, .5f, false),
			new ShapeGradientPaint(new Color(221, 221, 255), new Color(204, 204, 255), 90f, 1, .5f, false), Color.RED, };
	/** Color of labels in the left header */
	private Paint[] leftHeaderLabelColor = { Color.DARK_GRAY, Color.DARK_GRAY, Color.BLUE };
	/** Left header fonts */
	private final Font[] leftHeaderFonts = { new Font("sansserif", Font.PLAIN, 11), new Font("sansserif", Font.BOLD, 11), new Font("sansserif", Font.ITALIC, 11), };
	/** Top header font */
	private final Font[] topHeaderFonts = { new Font("sansserif", Font.PLAIN, 11), new Font("sansserif", Font.BOLD, 11), new Font("sansserif", Font.PLAIN, 11), };
	/** Activity font */
	private final Font activityFont = new Font("sansserif", Font.PLAIN, 10);
	/**
	 * Bar paint for items whose schedule follows their parent's span.
	 */
	private final Color chainedToParent = new Color(158, 232, 255);
	/**
	 * Bar paint for moved items; it wins over chainedToParent because the override checks it last.
	 */
	private final Color changedColor = Color.PINK;
	/**
	 * Used both as the activity property key for the moved flag and as the name of the property
	 * change event fired while painting.
	 */
	public static final String MODIFIED = "modified";
	/**
	 * Activity property holding the locModeMap key of the enclosing item, read by activityMoved to
	 * clamp moves.
	 */
	public static final String PARENTID = "ParentID";
	/**
	 * Serves as the activity ID, summary, category name and locModeMap key of the scenario row, so
	 * a platform's ParentID resolves to the scenario.
	 */
	private static final String SCENARIO_KEY = "Scenario";

	/**
	 * dateArea is assigned before initComponents because that method configures and adds it.
	 */
	public TimeLineChart() {
		dateArea = new DateAreaBean();
		initComponents();
	}

	/**
	 * Builds and wires the headers, layouts and bar shape into dateArea, installs the paint
	 * override and tooltip, and places the date area in the panel.
	 */
	private void initComponents() {
		final GridDimensionLayoutBean horizontalLayout = new GridDimensionLayoutBean();
		final DateHeaderBean northDateHeader = new DateHeaderBean();
		final GridDimensionLayoutBean verticalLayout = new GridDimensionLayoutBean();
		final WestCategoryHeaderBean categoryHeader = new WestCategoryHeaderBean();
		final ActivityAShapeBean activityAShape = new ActivityAShapeBean();

		// Rows stretch to fill the available height instead of leaving empty space below.
		horizontalLayout.setExpandRowsToFit(true);

		// Two top header rows: a day label above a clock-time label, both 19 pixels high and
		// sharing the same paints and fonts.
		northDateHeader.setHeaderRows(new CellDecorationRow[] {
				new CellDecorationRow(44, new DateFormatList("'Day' DDD", null), new AtFixed(19), new AbsRect(new AtStart(0), new AtStart(0),
						new AtEnd(0), new AtEnd(0), null, null, null), topHeaderGradientPaint, topHeaderLabelColor, new DefaultRepetition(0, 1, null, null), topHeaderFonts,
						new Integer[] { null }, new AtFraction(0.5f), new AtFraction(0.5f)),
				new CellDecorationRow(45, new DateFormatList("HH:mm", null), new AtFixed(19), new AbsRect(new AtStart(0), new AtStart(0),
						new AtEnd(0), new AtEnd(0), null, null, null), topHeaderGradientPaint, topHeaderLabelColor, new DefaultRepetition(0, 1, null, null), topHeaderFonts,
						new Integer[] { null }, new AtFraction(0.5f), new AtFraction(0.5f)), });
		northDateHeader.setGridLineExceptions(new GridLineException[] { new DateBoundaryException (), });
		northDateHeader.setBackgroundPaint(new ShapeGradientPaint(new Color(204, 204, 255), new Color(227, 227, 255), 90f, 1, .5f, false));
		northDateHeader.setGridColor(new Color(153, 153, 153));
		northDateHeader.setOuterBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(153, 153, 153)));

		// Two category header levels share the left header paints and fonts and label cells with
		// the grid row name; the header is forced to 80 pixels wide.
		categoryHeader.setHeaderLevels(new DefaultSubRowLevel[] {
				new DefaultSubRowLevel("$gridRowName$", new AtFixed(18), AbsRect.FILL_INSIDE, leftHeaderGradientPaint, leftHeaderLabelColor, null, 0, leftHeaderFonts, null,
						new AtFraction(0.5f), new AtFraction(0.0f), 3, 2),
				new DefaultSubRowLevel("$gridRowName$", new AtFixed(40), AbsRect.FILL_INSIDE, leftHeaderGradientPaint, leftHeaderLabelColor, null, 0, leftHeaderFonts,
						new Integer[] { null, 1, 1 }, new AtFraction(0.5f), new AtFraction(0.5f), 1, 4), });
		categoryHeader.setCellBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, new Color(153, 153, 153)));
		categoryHeader.setFolderOverlapChildren(true);
		categoryHeader.setForcedHeaderSize(80);
		// Category clicks are only logged; they change nothing.
		categoryHeader.addInteractionListener(new InteractionListener() {
			@Override
			public void interactionOccured(final InteractionEvent arg0) {
				logger.info("category interaction");
			}
		});

		verticalLayout.setSubRowSizeLeaf(new SizeSpec(18, 24, 20));

		activityAShape.setCornerRadius(6d);
		activityAShape.setRepaintPadding(new Insets(10, 10, 10, 10));
		activityAShape.setResizeHandles(0);
		activityAShape.setShadowBlurRadius(12f);
		activityAShape.setShadowCornerRadius(0d);
		activityAShape.setShadowPaint(new Color(0, 0, 0, 76));
		activityAShape.setShadowPlaceRect(new AbsRect(new AtStart(0), new AtStart(0), new AtEnd(0), new AtEnd(0), null, null, new Insets(-3, -1, -1, -1)));
		activityAShape.setShadowSliceSize(20);

		activityAShape.setTitleAlignY(new AtFraction(0.5f));
		activityAShape.setTitleFont(activityFont);
		activityAShape.setTitlePlaceRect(new AbsRect(new AtStart(2), new AtStart(1), new AtEnd(0), new AtEnd(0), null, null, null));

		// The HH:mm format is set statically, so it applies to every ActivityInteractor and fills
		// $startTime$ and $endTimeExcl$ in the title below, giving titles such as "Radar
		// 10:00-10:30".
		ActivityInteractor.setDefaultDateTimeFormat(new SimpleDateFormat("HH:mm"));
		activityAShape.setTitleTemplate("$summary$ $startTime$-$endTimeExcl$");

		dateArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		dateArea.setCategoryHeader(categoryHeader);
		dateArea.setNorthDateHeader(northDateHeader);
		dateArea.setPrimaryDimensionLayout(horizontalLayout);
		dateArea.setSecondaryDimensionLayout(verticalLayout);
		// The cell type matches the second top header row, the HH:mm one.
		dateArea.setPrimaryDimensionCellType(45);
		dateArea.setWrapBoundary(null);
		// Only categories under CATEGORYID_STRING are shown, and the root itself is drawn as a
		// row.
		dateArea.setCategoryRootIDs(new Object[] { CATEGORYID_STRING });
		dateArea.setCategoryShowRoot(true);
		dateArea.setDateAreaInnerBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, new Color(153, 153, 153)));
		dateArea.setDesignTimeHelp(false);
		dateArea.setLicenseKey("YOUR_LICENSE_KEY");
		dateArea.setNoExpandedFolderGridLine (true);
		// space bar disables snapping while dragging
		dateArea.getDateArea().setNoSnapKeySequence(new KeySequence(new int[] { 32 }));

		// From here on, every drag of a bar in the date area calls activityMoved.
		dateArea.addActivityMoveListener(this);

		// BorderLayout with CENTER lets the date area fill the whole panel.
		setLayout(new BorderLayout());
		add(dateArea, BorderLayout.CENTER);

		// Override background paint for chained and modified activities.
		ActivityInteractor.setStaticOverride("defaultBackground", AShape.A_PAINT, new OverrideFilter() {
			@Override
			public Object getOverride(Object subject, Object defaultObject) {
				// The override runs for every activity view; views with no mapped item keep the
				// default paint.
				final Activity activity = ((ActivityView) subject).getModel();
				// The scenario bar is found under SCENARIO_KEY, so it can also take the chained
				// colour.
				final ISchedulable item = locModeMap.get(activity.getID());
				if (item != null && item.usesParentTimeSpan())
					defaultObject = chainedToParent;
				Boolean changed = (Boolean) activity.getProperty(PropertyKey.getKey(MODIFIED));
				// A moved bar is painted pink and notifies property listeners; with null old and
				// new values the event always fires, so this happens on each repaint of a moved
				// bar.
				if (changed != null && changed) {
					defaultObject = changedColor;
					firePropertyChange(MODIFIED, null, null);
				} // if
				return defaultObject;
			}
		});

		// Builds the tooltip for bars only when the mouse moves over one; it returns 1 when it
		// configured the tip and 0 otherwise. A summary over 100 characters is wrapped in a
		// 300-pixel HTML table so it breaks into lines, e.g. a 150-character summary. With a null
		// summary the tip text is left as it was, but 1 is still returned.
		final ToolTipProvider toolTipProvider = new ToolTipProvider() {
			@Override
			public int configureToolTip(final JToolTip toolTip, final MouseEvent e, final Object source) {
				if (e.getID() == MouseEvent.MOUSE_MOVED && source instanceof ActivityView) {
					toolTip.setForeground(Color.DARK_GRAY);
					toolTip.setFont(activityFont);
					final Activity a = ((ActivityView) source).getModel();
					final String summary = a.getSummary();
					if (summary != null)
						toolTip.setTipText("<html>" + (summary.length() > 100 ? "<table width=300>" : "") + summary);
					return 1;
				} // if
				return 0;
			}

			@Override
			public int getPositionAdjustY() {
				// Shifts the tooltip 23 pixels vertically from its default position.
				return 23;
			}
		};
		dateArea.getDateArea().setToolTipProvider(toolTipProvider);
	}
	
	/**
	 * Sets the visible and selectable range to the scenario span, then replaces all brokered
	 * activities with one scenario bar. The stop is start plus duration plus 1 ms, e.g. start 0
	 * and duration 3,600,000 give 3,600,001. Both ends are formatted in GMT as
	 * yyyyMMdd'T'HHmmssSSS and joined with "-" to form the visible range string.
	 */
	private void setDateRange(final Scenario scene) {
		final SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyyMMdd'T'HHmmssSSS");
		FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
		final Date start = new Date(scene.getStartTime().getTime());
		final Date stop = new Date(scene.getStartTime().getTime() + scene.getDuration().getDuration() + 1L);
		final String startStr = FORMATTER.format(start);
		final String stopStr = FORMATTER.format(stop);
		final DateRange realRange = new DateRange (
				start,
				stop,
				false, 
				TimeZone.getTimeZone("GMT"), 
				Locale.getDefault());
		dateArea.getDefaultDateArea().setSelectableRange(realRange);
		dateArea.setVisibleDateRangeString(startStr + "-" + stopStr);
			
		logger.info("Visible Date Range " + dateArea.getVisibleDateRangeString());
		
		// add Scenario name as the top category
		// Create an activity that spans the entire date range so we can add platforms as subcategories
		// in the correct place
		ActivityDepository.getInstance().removeAllBrokedActivities();
		// Clearing first removes the previous scenario's bars before the new rows are added.
		ActivityDepository.getInstance().removeAllSubscriptions();
		final Category rootCategory = new Category (CATEGORYID_STRING, "Scenario Sequence - " + scene.getEventName(), (String) null);
		CategoryDepository.addBrokedCategory(rootCategory, TimeLineChart.class, 0);
		// The scenario row uses category ID "0"; item rows from setScenario start at "1", so they
		// never share its row.
		CategoryDepository.addBrokedCategory(new Category (Integer.toString(0), SCENARIO_KEY, CATEGORYID_STRING), TimeLineChart.class, 0);
		// The bar spans the whole selectable range, giving the scenario row a bar that platforms
		// can be clamped to.
		final Activity act = new DefaultActivity (new ImmutableDateRange (realRange), SCENARIO_KEY);
		act.addCategoryID(Integer.toString(0), 0);
		act.setSummary(SCENARIO_KEY);
		ActivityDepository.getInstance().addBrokedActivity(act, this);
		// Lets platforms, whose ParentID is SCENARIO_KEY, find the scenario as their parent in
		// activityMoved.
		locModeMap.put (SCENARIO_KEY, scene); // store scenario in map so it can serve as a parent
	}
	
	/**
	 * Adds a "Platform" row with category ID equal to level and a bar covering the item's
	 * inclusive span, starts it unmodified, and sets SCENARIO_KEY as its parent.
	 */
	private void addPlatform (final ISchedulable item, final int level) {
		final String platName = item.getPSMid();
		CategoryDepository.addBrokedCategory(new Category (Integer.toString(level), "Platform", CATEGORYID_STRING), TimeLineChart.class, 0);
		final Activity act = new DefaultActivity (getDateRange(item.getStartTime(), item.getDuration()), platName);
		act.addCategoryID (Integer.toString(level), 0);
		act.setSummary (platName);
		ActivityDepository.getInstance().addBrokedActivity(act, this);
		// Starting with MODIFIED false keeps the default or chained paint until the bar is moved.
		PropertyKey changed = PropertyKey.getKey(MODIFIED, Boolean.class);
		try {
			act.setProperty(changed, Boolean.valueOf(false),
					true);
		} catch (final PropertyVetoException ex) {
			logger.warn("Activity cannot set property", ex);
		}
		PropertyKey parent = PropertyKey.getKey(PARENTID, String.class);
		try {
			act.setProperty(parent, SCENARIO_KEY, null);
		} catch (final PropertyVetoException ex) {
			logger.warn("addSource cannot set property PARENTID", ex);
		}
	}
	
	/**
	 * Same as addPlatform but labels the row "Source" and records parentKey, the platform's PSM
	 * id, as its parent.
	 */
	private void addSource (final ISchedulable item, final int level, final String parentKey) {
		final String srcName = item.getPSMid();
		CategoryDepository.addBrokedCategory(new Category (Integer.toString(level), "Source", CATEGORYID_STRING), TimeLineChart.class, 0);
		final Activity act = new DefaultActivity (getDateRange(item.getStartTime(), item.getDuration()), srcName);
		act.addCategoryID (Integer.toString(level), 0);
		act.setSummary (srcName);
		ActivityDepository.getInstance().addBrokedActivity(act, this);
		PropertyKey changed = PropertyKey.getKey(MODIFIED, Boolean.class);
		try {
			act.setProperty(changed, 
					Boolean.valueOf(false), 
					true);
		} catch (final PropertyVetoException ex) {
			logger.warn("addSource cannot set property MODIFIED", ex);
		}
		PropertyKey parent = PropertyKey.getKey(PARENTID, String.class);
		try {
			act.setProperty(parent, parentKey, null);
		} catch (final PropertyVetoException ex) {
			logger.warn("addSource cannot set property PARENTID", ex);
		}
	}
	
	/**
	 * Same as addSource but labels the row "Mode"; parentKey is the enclosing source's PSM id.
	 */
	private void addMode (final ISchedulable item, final int level, final String parentKey) {
		final String modeName = item.getPSMid();
		CategoryDepository.addBrokedCategory(new Category (Integer.toString(level), "Mode", CATEGORYID_STRING), TimeLineChart.class, 0);
		final Activity act = new DefaultActivity (getDateRange(item.getStartTime(), item.getDuration()), modeName);
		act.addCategoryID (Integer.toString(level), 0);
		act.setSummary (modeName);
		ActivityDepository.getInstance().addBrokedActivity(act, this);
		PropertyKey changed = PropertyKey.getKey(MODIFIED, Boolean.class);
		try {
			act.setProperty(changed, Boolean.valueOf(false), true);
		} catch (final PropertyVetoException ex) {
		    logger.warn("addMode cannot set property", ex);
        }
		PropertyKey parent = PropertyKey.getKey(PARENTID, String.class);
		try {
			act.setProperty(parent, parentKey, null);
		} catch (final PropertyVetoException ex) {
			logger.warn("addMode cannot set property PARENTID", ex);
		}
	}

	/**
	 * Rebuilds everything for a new scenario. The assert only runs with assertions enabled. level
	 * grows once per item in depth-first order, so rows follow the tree: one platform with sources
	 * S1 (one mode M1) and S2 gives P=1, S1=2, M1=3, S2=4. Items are put in locModeMap before
	 * their rows are added.
	 */
	public void setScenario (final Scenario scene) {
		assert scene != null : "TimeLineDialog: setScenario passed null";
		locModeMap.clear();
		parentalList.clear();
		localScenario = scene;
		setDateRange(localScenario);
		int level = 1;
		for (final Platform p : localScenario.getPlatformsRaw()) {
			locModeMap.put(p.getPSMid(), p);
			parentalList.put(p.getPSMid(), p);
			addPlatform(p, level++);
			for (final Source s : p.getSourcesRaw()) {
				locModeMap.put(s.getPSMid(),  s);
				addSource(s, level++, p.getPSMid());
				for (final Mode m : s.getModesRaw()) {
					locModeMap.put(m.getPSMid(), m);
					addMode (m, level++, s.getPSMid());
				} // for
			} // for
		} // for
	}
	
	/**
	 * Returns the same object passed to setScenario, carrying any edits made by dragging.
	 */
	public Scenario getChanges () {
		return localScenario;
	}

	/**
	 * Any exception in the handler is logged and swallowed, so a failed update leaves the bar
	 * where the library places it.
	 */
	public void activityMoved(final ActivityMoveEvent e) {
	    try {
		final Activity theAct = e.getActivity();
		final String id = theAct.getID().toString();
		final ISchedulable theItem = locModeMap.get(id);
		// An activity with no mapped item has its move undone by copying its current range back
		// into the proposed range.
		if (theItem == null) {
			// unknown activity: revert the move
			logger.warn("failed map lookup of item " + id);
			e.getNewRange().setStartMillis(theAct.getDateRangeForReading().getStartMillis());
			e.getNewRange().setEndMillis(theAct.getDateRangeForReading().getEndMillis(), false);
			return;
		}
		final String parent = (String) theAct.getProperty(PropertyKey.getKey(PARENTID));
		if (parent != null) {
			final ISchedulable parentItem = locModeMap.get(parent);
			if (parentItem != null) {
				// keep the moved range inside the parent's time span
				if (!parentItem.isInsideDuration(e.getNewRange().getStartMillis())) {
					e.getNewRange().setStartMillis(parentItem.getStartTime().getTime());
					logger.info("start constrained by parent");
				}
				if (!parentItem.isInsideDuration(e.getNewRange().getEndMillis())) {
					e.getNewRange().setEndMillis(parentItem.getStartTime().getTime() + (parentItem.getDuration().getDuration() - 1L), false);
					logger.info("stop constrained by parent");
				} // if
			} else
				logger.warn("Parent map lookup failed for " + parent);
		} else
			logger.info("Activity " + id + " has no parent");
		final Date newStart = new Date(e.getNewRange().getStartMillis());
		// The duration comes from the proposed range after clamping, so the item gets the span
		// actually shown.
		final Duration newDuration = new Duration(e.getNewRange().getMillisSpanned(false, false));
		theItem.setStartTime(newStart);
		theItem.setDuration(newDuration);
		// A moved item no longer follows its parent, so the paint override stops using the chained
		// colour for it.
		theItem.setUsesParentTimeSpan(false);
		localScenario.setModified(true);
		PropertyKey modified = PropertyKey.getKey(MODIFIED, Boolean.class);
		try {
		    // Setting the flag makes the override paint this bar pink on its next repaint.
		    theAct.setProperty(modified, Boolean.valueOf(true), true);
		} catch (final PropertyVetoException ex) {
		    logger.warn("ActivityMoved cannot set property", ex);
        }
	    } catch (final Exception ex) {
	    	logger.warn("activityMoved exception : ", ex);
	    }
	}
	
	/**
	 * Builds an inclusive GMT range ending 1 ms before start plus duration, e.g. start
	 * 10:00:00.000 with 30 minutes ends at 10:29:59.999. A zero duration gives an end 1 ms before
	 * the start.
	 */
	private ImmutableDateRange getDateRange (final Date start, final Duration stop) {
		final Date end = new Date (start.getTime() + stop.getDuration() - 1L); // makes range end inclusive
		final ImmutableDateRange dr = new ImmutableDateRange (	start,
                end,
                false, 
                TimeZone.getTimeZone("GMT"), 
                Locale.getDefault());
		return dr;
	}
	
	/**
	 * A child that follows its parent copies both the parent's start and duration; otherwise only
	 * a start outside the parent's span is moved to the parent's start, and its duration is kept.
	 */
	private void adjustSchedule (final ISchedulable parent, final ISchedulable child) {
		if (child.usesParentTimeSpan()) {
			child.setStartTime (parent.getStartTime());
			child.setDuration (parent.getDuration());
		} else
			if (!parent.isInsideDuration (child.getStartTime().getTime()))
				child.setStartTime (parent.getStartTime());
	}

} // class
