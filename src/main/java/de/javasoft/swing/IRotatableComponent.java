package de.javasoft.swing;

/**
 * A component whose content can be painted rotated, e.g. a tab label of a
 * {@link JYTabbedPane} with tabs placed at the left or right side.
 */
public interface IRotatableComponent {

    /**
     * The rotation of a component: none, a quarter turn to the left
     * (counter-clockwise) or a quarter turn to the right (clockwise).
     */
    public static enum Rotation {
        /**
         * Angles are clockwise-positive, so LEFT is -90 and RIGHT is 90.
         */
        NONE(0), LEFT(-90), RIGHT(90);

        private final int angle;

        private Rotation(int angle) {
            this.angle = angle;
        }

        /**
         * @return the rotation angle in degrees, clockwise.
         */
        public int toAngle() {
            return angle;
        }
    }

    public Rotation getRotation();

    public void setRotation(Rotation rotation);
}
