/*
 * Parses the path data into the returned Path and, at the first malformed or missing number, stops
 * quietly, keeping what was already drawn. This differs from the library's PathParser, modelled on
 * Android's, whose createPathFromPathData throws a RuntimeException for data it cannot parse.
 */
package com.devs.vectorchildfinder;

import android.graphics.Path;

/**
 * Part of the VectorChildFinder stand-in: builds an android.graphics.Path from SVG path data
 * (the android:pathData of a vector drawable). Commands M L H V C S Q T A Z, absolute and
 * relative; arcs become cubic curves.
 */
final class PathParser {
    private final String data;
    private int pos;

    private float curX, curY, startX, startY;
    /** The last control point, for the smooth S and T commands. */
    private float ctrlX, ctrlY;
    private char lastCommand;

    private PathParser(String data) {
        this.data = data;
    }

    static Path parse(String pathData) {
        Path path = new Path();
        if (pathData != null) {
            new PathParser(pathData).run(path);
        }
        return path;
    }

    private void run(Path path) {
        char command = 0;
        while (true) {
            skipSeparators();
            if (pos >= data.length()) {
                return;
            }
            char c = data.charAt(pos);
            if (Character.isLetter(c)) {
                command = c;
                pos++;
            } else if (command == 0 || command == 'Z' || command == 'z') {
                return; // numbers before any command or after a close: not path data
            } else if (command == 'M') {
                command = 'L'; // pairs after a moveto are linetos
            } else if (command == 'm') {
                command = 'l';
            }
            if (!apply(path, command)) {
                return;
            }
        }
    }

    /** Runs one command with its numbers; false when the data ends early or is malformed. */
    private boolean apply(Path path, char command) {
        boolean relative = Character.isLowerCase(command);
        float ox = relative ? curX : 0f;
        float oy = relative ? curY : 0f;
        try {
            switch (Character.toUpperCase(command)) {
                case 'Z': {
                    path.close();
                    curX = startX;
                    curY = startY;
                    break;
                }
                case 'M': {
                    curX = ox + number();
                    curY = oy + number();
                    startX = curX;
                    startY = curY;
                    path.moveTo(curX, curY);
                    break;
                }
                case 'L': {
                    curX = ox + number();
                    curY = oy + number();
                    path.lineTo(curX, curY);
                    break;
                }
                case 'H': {
                    curX = ox + number();
                    path.lineTo(curX, curY);
                    break;
                }
                case 'V': {
                    curY = oy + number();
                    path.lineTo(curX, curY);
                    break;
                }
                case 'C': {
                    float x1 = ox + number(), y1 = oy + number();
                    float x2 = ox + number(), y2 = oy + number();
                    float x = ox + number(), y = oy + number();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    ctrlX = x2;
                    ctrlY = y2;
                    curX = x;
                    curY = y;
                    break;
                }
                case 'S': {
                    float x1 = curX, y1 = curY;
                    char last = Character.toUpperCase(lastCommand);
                    if (last == 'C' || last == 'S') {
                        x1 = 2 * curX - ctrlX;
                        y1 = 2 * curY - ctrlY;
                    }
                    float x2 = ox + number(), y2 = oy + number();
                    float x = ox + number(), y = oy + number();
                    path.cubicTo(x1, y1, x2, y2, x, y);
                    ctrlX = x2;
                    ctrlY = y2;
                    curX = x;
                    curY = y;
                    break;
                }
                case 'Q': {
                    float x1 = ox + number(), y1 = oy + number();
                    float x = ox + number(), y = oy + number();
                    path.quadTo(x1, y1, x, y);
                    ctrlX = x1;
                    ctrlY = y1;
                    curX = x;
                    curY = y;
                    break;
                }
                case 'T': {
                    float x1 = curX, y1 = curY;
                    char last = Character.toUpperCase(lastCommand);
                    if (last == 'Q' || last == 'T') {
                        x1 = 2 * curX - ctrlX;
                        y1 = 2 * curY - ctrlY;
                    }
                    float x = ox + number(), y = oy + number();
                    path.quadTo(x1, y1, x, y);
                    ctrlX = x1;
                    ctrlY = y1;
                    curX = x;
                    curY = y;
                    break;
                }
                case 'A': {
                    float rx = number(), ry = number(), rotation = number();
                    boolean largeArc = flag(), sweep = flag();
                    float x = ox + number(), y = oy + number();
                    arc(path, curX, curY, x, y, rx, ry, rotation, largeArc, sweep);
                    curX = x;
                    curY = y;
                    break;
                }
                default:
                    return false;
            }
        } catch (IllegalStateException e) {
            return false;
        }
        lastCommand = command;
        return true;
    }

    private void skipSeparators() {
        while (pos < data.length()) {
            char c = data.charAt(pos);
            if (c == ',' || Character.isWhitespace(c)) {
                pos++;
            } else {
                return;
            }
        }
    }

    /** Reads one number such as "-1.5", ".5", "2e-3"; "1.5.5" is read as 1.5 then .5. */
    private float number() {
        skipSeparators();
        int start = pos;
        int n = data.length();
        if (pos < n && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
            pos++;
        }
        boolean dot = false;
        boolean digits = false;
        while (pos < n) {
            char c = data.charAt(pos);
            if (c >= '0' && c <= '9') {
                digits = true;
                pos++;
            } else if (c == '.' && !dot) {
                dot = true;
                pos++;
            } else {
                break;
            }
        }
        if (digits && pos < n && (data.charAt(pos) == 'e' || data.charAt(pos) == 'E')) {
            int mark = pos;
            pos++;
            if (pos < n && (data.charAt(pos) == '-' || data.charAt(pos) == '+')) {
                pos++;
            }
            boolean expDigits = false;
            while (pos < n && data.charAt(pos) >= '0' && data.charAt(pos) <= '9') {
                expDigits = true;
                pos++;
            }
            if (!expDigits) {
                pos = mark;
            }
        }
        if (!digits) {
            pos = start;
            throw new IllegalStateException("number expected at " + start);
        }
        return Float.parseFloat(data.substring(start, pos));
    }

    /** An arc flag: a single 0 or 1, which may stand right before the next number. */
    private boolean flag() {
        skipSeparators();
        if (pos < data.length()) {
            char c = data.charAt(pos);
            if (c == '0' || c == '1') {
                pos++;
                return c == '1';
            }
        }
        throw new IllegalStateException("arc flag expected at " + pos);
    }

    /**
     * An elliptical arc from (x1, y1) to (x2, y2) as in SVG: the centre is found from the end
     * points, radii (grown when too small), rotation and flags, then the arc is drawn as cubic
     * curves of at most 90 degrees each.
     */
    private static void arc(Path path, float x1, float y1, float x2, float y2, float rxIn, float ryIn,
                            float rotationDeg, boolean largeArc, boolean sweep) {
        if (x1 == x2 && y1 == y2) {
            return;
        }
        double rx = Math.abs(rxIn);
        double ry = Math.abs(ryIn);
        if (rx == 0 || ry == 0) {
            path.lineTo(x2, y2);
            return;
        }
        double phi = Math.toRadians(rotationDeg);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0;
        double dy = (y1 - y2) / 2.0;
        double x1p = cos * dx + sin * dy;
        double y1p = -sin * dx + cos * dy;

        double lambda = (x1p * x1p) / (rx * rx) + (y1p * y1p) / (ry * ry);
        if (lambda > 1) {
            double s = Math.sqrt(lambda);
            rx *= s;
            ry *= s;
        }
        double num = rx * rx * ry * ry - rx * rx * y1p * y1p - ry * ry * x1p * x1p;
        double den = rx * rx * y1p * y1p + ry * ry * x1p * x1p;
        double coef = Math.sqrt(Math.max(0, num / den));
        if (largeArc == sweep) {
            coef = -coef;
        }
        double cxp = coef * rx * y1p / ry;
        double cyp = -coef * ry * x1p / rx;
        double cx = cos * cxp - sin * cyp + (x1 + x2) / 2.0;
        double cy = sin * cxp + cos * cyp + (y1 + y2) / 2.0;

        double ux = (x1p - cxp) / rx, uy = (y1p - cyp) / ry;
        double vx = (-x1p - cxp) / rx, vy = (-y1p - cyp) / ry;
        double theta1 = Math.atan2(uy, ux);
        double delta = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
        if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        } else if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        }

        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-6);
        if (segments < 1) {
            segments = 1;
        }
        double step = delta / segments;
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        double a = theta1;
        for (int i = 0; i < segments; i++) {
            double b = a + step;
            double cosA = Math.cos(a), sinA = Math.sin(a);
            double cosB = Math.cos(b), sinB = Math.sin(b);
            double[] c1 = onEllipse(cosA - k * sinA, sinA + k * cosA, cx, cy, rx, ry, cos, sin);
            double[] c2 = onEllipse(cosB + k * sinB, sinB - k * cosB, cx, cy, rx, ry, cos, sin);
            double[] end = i == segments - 1 ? new double[]{x2, y2} : onEllipse(cosB, sinB, cx, cy, rx, ry, cos, sin);
            path.cubicTo((float) c1[0], (float) c1[1], (float) c2[0], (float) c2[1], (float) end[0], (float) end[1]);
            a = b;
        }
    }

    private static double[] onEllipse(double ux, double uy, double cx, double cy, double rx, double ry,
                                      double cos, double sin) {
        double x = rx * ux;
        double y = ry * uy;
        return new double[]{cx + cos * x - sin * y, cy + sin * x + cos * y};
    }
}
