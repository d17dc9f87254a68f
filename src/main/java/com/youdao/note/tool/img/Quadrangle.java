/*
 * Holds the four corners of an outline as integer Points and converts them to and from the
 * eight-int arrays used by the native edge code. Arrays are ordered top-left, top-right,
 * bottom-left, bottom-right, while toList returns the corners in perimeter order, ending at
 * bottom-left.
 */
package com.youdao.note.tool.img;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class Quadrangle{
        Point topleft;
        Point topright;
        Point bottomleft;
        Point bottomright;

        public int[] toArray() {
                int[] _quad = {topleft.x, topleft.y, topright.x, topright.y, bottomleft.x, bottomleft.y,
                        bottomright.x, bottomright.y};
                return _quad;
        }

        public List<Point> toList() {
                List<Point> points = new ArrayList<Point>();
                points.add(topleft);
                points.add(topright);
                points.add(bottomright);
                points.add(bottomleft);
                return points;
        }

        /**
         * rect must hold at least eight ints in toArray order. A null rect gives four points at
         * (0,0), so no corner field is null after construction.
         */
        public Quadrangle(int[] rect) {
                if(rect != null) {
                        this.topleft = new Point(rect[0], rect[1]);
                        this.topright = new Point(rect[2], rect[3]);
                        this.bottomleft = new Point(rect[4], rect[5]);
                        this.bottomright = new Point(rect[6], rect[7]);
                }else {
                        this.topleft = new Point();
                        this.topright = new Point();
                        this.bottomleft = new Point();
                        this.bottomright = new Point();
                }
        }

        public Quadrangle() {
           this( null);
        }

        /**
         * Maps a null native result to null rather than to a zeroed quadrangle.
         */
        public static Quadrangle getQuadrangle(int[] roughRes) {
           return roughRes != null? new Quadrangle(roughRes) : null;
        }

        @Override
        public Quadrangle clone() {
                // Copies each Point instead of sharing it, so changing the clone leaves this
                // quadrangle unchanged.
                Quadrangle quadrangle = new Quadrangle();
                quadrangle.topleft = new Point(topleft);
                quadrangle.topright = new Point(topright);
                quadrangle.bottomleft = new Point(bottomleft);
                quadrangle.bottomright = new Point(bottomright);
                return quadrangle;
        }
}
