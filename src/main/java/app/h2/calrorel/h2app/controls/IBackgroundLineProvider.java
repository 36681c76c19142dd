package app.h2.calrorel.h2app.controls;

import java.util.List;

/**
 * Supplies horizontal grid lines, in pixels of the provider, that GridBackgroundLines draws.
 */
public interface IBackgroundLineProvider {

    List<GridBackgroundLine> getLines();

    /**
     * One horizontal line at y, from startX to stopX.
     */
    class GridBackgroundLine {

        private int y;

        private int startX;

        private int stopX;

        public GridBackgroundLine(int y, int startX, int stopX) {
            this.y = y;
            this.startX = startX;
            this.stopX = stopX;
        }

        public int getY() {
            return y;
        }

        public int getStartX() {
            return startX;
        }

        public int getStopX() {
            return stopX;
        }
    }
}
