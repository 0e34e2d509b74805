/*
 * Computes where a row door's side edge meets an adjacent door and how far edge vertices should
 * slide toward that neighbor. contact turns two members and their height spans into an overlap
 * band with a side. split cuts a quad at each band's ramp boundaries so blending stays piecewise
 * linear. x moves vertices near x = ±0.5 in model space toward exactly ±0.5, using the matching
 * band's weight. Vertex arrays carry model-space y at index 16, as the edge consumer fills them.
 */
package hu.zennerel.renderer;

import hu.zennerel.util.SecurityDoor3Rows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

final class SecurityDoor3EdgeAlignment {
    /**
     * Height of the linear ramp at each end of a contact band; a vertex 1/2048 inside the band
     * gets weight 0.5.
     */
    static final float BLEND = 1.0f / 1024.0f;

    record Contact(int side, float min, float max) {
        /**
         * Weight is 0 at either band end, rises over BLEND and stays 1 in between; outside the
         * band the negative ratio clamps to 0.
         */
        float weight(float y) { return clamp(Math.min((y - min) / BLEND, (max - y) / BLEND)); }
    }

    static Optional<Contact> contact(SecurityDoor3Rows.Member self, SecurityDoor3JointProfile.Span own,
                                     SecurityDoor3Rows.Member other, SecurityDoor3JointProfile.Span adjacent) {
        // Non-adjacent members never produce a contact.
        if (!SecurityDoor3Rows.adjacent(self, other)) return Optional.empty();
        int sign = self.mount().m_122421_().m_122540_();
        int otherSign = other.mount().m_122421_().m_122540_();
        Direction.Axis axis = self.lengthAxis();
        double anchor = axis.m_7863_(self.origin().m_123341_(), self.origin().m_123342_(), self.origin().m_123343_()) + (sign < 0 ? 1 : 0);
        double otherAnchor = axis.m_7863_(other.origin().m_123341_(), other.origin().m_123342_(), other.origin().m_123343_()) + (otherSign < 0 ? 1 : 0);
        // Each anchor moves to the far side of its origin block (+1) when its sign is negative;
        // shift is the anchor distance expressed in this door's direction.
        double shift = (otherAnchor - anchor) * sign;
        double first = shift + sign * otherSign * adjacent.min();
        double second = shift + sign * otherSign * adjacent.max();
        // The mapped neighbor span is intersected with this door's own span. For example, own
        // [0,1], shift 0.5 and equal signs turn adjacent [0,1] into [0.5,1.5], giving a contact of
        // [0.5,1].
        double min = Math.max(own.min(), Math.min(first, second));
        double max = Math.min(own.max(), Math.max(first, second));
        // Overlaps of 1/512 or less are dropped.
        if (max - min <= 1.0 / 512.0) return Optional.empty();
        Direction right = SecurityDoor3JointProfile.modelRight(self.facing(), self.mount());
        BlockPos delta = other.origin().m_121996_(self.origin());
        // side is the dot product of the model's right direction with the origin difference; x()
        // applies the contact only to vertices whose x sign equals it.
        int side = right.m_122429_() * delta.m_123341_() + right.m_122430_() * delta.m_123342_()
                + right.m_122431_() * delta.m_123343_();
        return Optional.of(new Contact(side, (float) min, (float) max));
    }

    static float x(float x, float y, List<Contact> contacts) {
        // Only vertices within about 0.01 of the model's side edges are moved.
        if (Math.abs(x) < 0.49f || Math.abs(x) > 0.5001f) return x;
        for (Contact c : contacts) {
            // The first contact on the vertex's side wins. For example, x = 0.495 with side 1
            // gives 0.4975 at weight 0.5 and 0.5 at weight 1.
            if (Math.signum(x) == c.side())
                return x + (c.side() * 0.5f - x) * c.weight(y);
        }
        return x;
    }

    static boolean needsSplit(float low, float high, List<Contact> contacts) {
        // A split is needed only when one of a band's four ramp boundaries falls strictly inside
        // the quad's height range.
        for (Contact c : contacts)
            if (inside(c.min(), low, high) || inside(c.min() + BLEND, low, high)
                    || inside(c.max() - BLEND, low, high) || inside(c.max(), low, high)) return true;
        return false;
    }

    private static boolean inside(float y, float low, float high) {
        return y > low + 1e-7 && y < high - 1e-7;
    }

    static List<List<float[]>> split(float[][] quad, List<Contact> contacts) {
        List<List<float[]>> pieces = new ArrayList<>();
        pieces.add(new ArrayList<>(Arrays.asList(quad)));
        // The sorted set removes duplicate cut heights and applies the cuts from lowest to
        // highest.
        TreeSet<Float> cuts = new TreeSet<>();
        for (Contact c : contacts) {
            cuts.add(c.min());
            cuts.add(c.min() + BLEND);
            cuts.add(c.max() - BLEND);
            cuts.add(c.max());
        }
        for (float y : cuts) {
            List<List<float[]>> next = new ArrayList<>();
            for (List<float[]> polygon : pieces) {
                float low = Float.POSITIVE_INFINITY, high = Float.NEGATIVE_INFINITY;
                for (float[] v : polygon) { low = Math.min(low, v[16]); high = Math.max(high, v[16]); }
                // Pieces that do not straddle the cut height, within 1e-7, pass through unchanged.
                if (y <= low + 1e-7 || y >= high - 1e-7) next.add(polygon);
                else {
                    List<float[]> below = DoorFrameClipConsumer.clip(polygon, 16, y, false);
                    List<float[]> above = DoorFrameClipConsumer.clip(polygon, 16, y, true);
                    // Clipped fragments with fewer than three vertices are discarded.
                    if (below.size() >= 3) next.add(below);
                    if (above.size() >= 3) next.add(above);
                }
            }
            pieces = next;
        }
        return pieces;
    }

    private static float clamp(double value) { return (float) Math.max(0.0, Math.min(1.0, value)); }
}
