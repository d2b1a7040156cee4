/*
 * Keeps its own ordered list of the components of type T, filled by the container's add and remove
 * callbacks. It reads that list, together with the axis, gap and alignment settings, on every size
 * query and layout pass. layoutContainer starts from preferred sizes, hands out free space in
 * rounds up to each maximum, then offsets the run by alignment and, on a line, mirrors it for
 * right-to-left containers.
 */
package de.javasoft.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingConstants;

/**
 * Lays out the components of type <code>T</code> in a row (LINE) or column
 * (PAGE), in the order given by the index constraint they were added with
 * (not by the z-order, which may change), <code>overlapSize</code> pixels apart
 * (a negative size lets them overlap). Components that can grow (maximum size
 * larger than the preferred one) share the free space; what is left places
 * the run by the horizontal / vertical alignment. Other components get their
 * preferred size at 0,0 and place themselves.
 */
public class OverlapBoxLayout<T extends Component> implements LayoutManager2 {

    public static enum Axis {
        LINE, PAGE
    }

    private Axis      axis;
    private Class<T>  type;
    private List<T>   components          = new ArrayList<T>();
    private int       overlapSize;
    private int       horizontalAlignment = SwingConstants.LEFT;
    private int       verticalAlignment   = SwingConstants.TOP;

    public OverlapBoxLayout(Container target, Axis axis, Class<T> type) {
        this.axis = axis;
        this.type = type;
    }

    public void setAxis(Axis axis) {
        this.axis = axis;
    }

    public void setOverlapSize(int overlapSize) {
        this.overlapSize = overlapSize;
    }

    public void setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public void setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    /**
     * Components not of type T stay out of the list and are later given their preferred size at
     * 0,0. An index past the end appends: with three listed, 3 and 5 both add last, as do -1 and a
     * non-Integer constraint.
     */
    public void addLayoutComponent(Component comp, Object constraints) {
        if (!type.isInstance(comp))
            return;
        int index = constraints instanceof Integer ? (Integer) constraints : -1;
        if (index < 0 || index > components.size())
            components.add(type.cast(comp));
        else
            components.add(index, type.cast(comp));
    }

    public void addLayoutComponent(String name, Component comp) {
        addLayoutComponent(comp, null);
    }

    public void removeLayoutComponent(Component comp) {
        components.remove(comp);
    }

    private int main(Dimension d) {
        return axis == Axis.LINE ? d.width : d.height;
    }

    private int cross(Dimension d) {
        return axis == Axis.LINE ? d.height : d.width;
    }

    /**
     * Example on LINE with widths 40, 50 and 60 and overlap -10: 150 plus two gaps of -10 gives
     * 130, the height is the tallest one, then the insets are added; PAGE swaps the two.
     */
    public Dimension preferredLayoutSize(Container parent) {
        int main = 0;
        int cross = 0;
        int count = 0;
        for (T comp : components) {
            if (!comp.isVisible())
                continue;
            Dimension d = comp.getPreferredSize();
            main += main(d);
            cross = Math.max(cross, cross(d));
            count++;
        }
        if (count > 1)
            main += overlapSize * (count - 1);
        Insets in = parent.getInsets();
        return axis == Axis.LINE ? new Dimension(main + in.left + in.right, cross + in.top + in.bottom)
                : new Dimension(cross + in.left + in.right, main + in.top + in.bottom);
    }

    /**
     * The minimum is the preferred size, so parents are told the run cannot shrink.
     */
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        int height = parent.getHeight() - in.top - in.bottom;
        int availMain = axis == Axis.LINE ? width : height;
        int availCross = axis == Axis.LINE ? height : width;

        List<T> visible = new ArrayList<T>();
        for (T comp : components) {
            if (comp.isVisible())
                visible.add(comp);
        }
        int[] sizes = new int[visible.size()];
        int total = visible.size() > 1 ? overlapSize * (visible.size() - 1) : 0;
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = main(visible.get(i).getPreferredSize());
            total += sizes[i];
        }
        // the free space goes in equal shares to the components that can grow
        int extra = availMain - total;
        boolean grown = true;
        // Rounds repeat until the space is used up or a round grows nothing. Example: 10 pixels
        // and two growable components with 3 and 100 pixels of room give a share of 5; the first
        // takes 3 and the second 5. In the next round only the second can grow, the share is 2,
        // and it takes the last 2.
        while (extra > 0 && grown) {
            grown = false;
            int growable = 0;
            for (int i = 0; i < sizes.length; i++) {
                if (main(visible.get(i).getMaximumSize()) > sizes[i])
                    growable++;
            }
            if (growable == 0)
                break;
            // The share is at least 1, so when fewer pixels are left than there are growable
            // components, the first ones get one pixel each instead of a share of 0.
            int share = Math.max(1, extra / growable);
            for (int i = 0; i < sizes.length && extra > 0; i++) {
                int grow = Math.min(Math.min(share, extra), main(visible.get(i).getMaximumSize()) - sizes[i]);
                if (grow > 0) {
                    sizes[i] += grow;
                    extra -= grow;
                    grown = true;
                }
            }
        }
        int pos = 0;
        // Only left-over space is aligned: CENTER halves it (30 gives 15); RIGHT, BOTTOM and
        // TRAILING put all of it before the run; any other value leaves it after.
        if (extra > 0) {
            int alignment = axis == Axis.LINE ? horizontalAlignment : verticalAlignment;
            if (alignment == SwingConstants.CENTER)
                pos = extra / 2;
            else if (alignment == SwingConstants.RIGHT || alignment == SwingConstants.BOTTOM
                    || alignment == SwingConstants.TRAILING)
                pos = extra;
        }
        boolean ltr = parent.getComponentOrientation().isLeftToRight();
        for (int i = 0; i < sizes.length; i++) {
            T comp = visible.get(i);
            // A component stretches across the row up to its maximum: with 40 available, a maximum
            // of 20 and alignmentY 0.5, it gets height 20 at a y offset of 10.
            int cross = Math.min(availCross, cross(comp.getMaximumSize()));
            if (axis == Axis.LINE) {
                int y = in.top + (int) ((availCross - cross) * comp.getAlignmentY());
                // Right to left, positions count from the right edge: width 300, pos 0 and size 50
                // give x 250 plus the left inset.
                int x = ltr ? in.left + pos : in.left + width - pos - sizes[i];
                comp.setBounds(x, y, sizes[i], cross);
            } else {
                int x = in.left + (int) ((availCross - cross) * comp.getAlignmentX());
                comp.setBounds(x, in.top + pos, cross, sizes[i]);
            }
            // A negative overlap moves the next component back over the end of this one.
            pos += sizes[i] + overlapSize;
        }
        for (Component comp : parent.getComponents()) {
            // Children outside the list, such as those of another type, are placed at 0,0 with
            // their preferred size on every pass.
            if (!components.contains(comp)) {
                Dimension d = comp.getPreferredSize();
                comp.setBounds(0, 0, d.width, d.height);
            }
        }
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * There is nothing to clear, as every size is computed anew on each call.
     */
    public void invalidateLayout(Container target) {
    }
}
