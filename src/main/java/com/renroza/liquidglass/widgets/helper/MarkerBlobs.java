/*
 * Scans an indexed-color image in row-major order and, for each color below numColors, collects
 * 4-connected blobs by breadth-first flood fill into one shared index queue. A blob whose bounding
 * box is large enough is trimmed to the edges that most of its rows and columns agree on. Its
 * pixels inside that trimmed box are compacted to the front of the queue, and isRoundedRect judges
 * them. The input is consumed: each pixel of a color below numColors ends as 255.
 */
package com.renroza.liquidglass.widgets.helper;

import java.util.Arrays;

public final class MarkerBlobs {
    private MarkerBlobs() {
    }

    // For each color below numColors, keep the largest blob that forms a rounded rectangle.
    // Returns {left, top, right, bottom, pixelCount} per color, or null where none was found.
    public static int[][] find(byte[] imageData, int width, int height, int numColors) {
        int[][] counters = new int[numColors][];
        // Each pixel is marked 255 before it is queued, so it enters the queue at most once and
        // one slot per pixel is enough; the queue is reused for every blob.
        int[] buffer = new int[imageData.length];
        // Used as a minimum side length in pixels, for both the raw and the trimmed box.
        int minArea = 50;

        for (int i = 0; i < imageData.length; i++) {
            int imageColor = imageData[i] & 0xFF;
            // 255 also marks visited pixels, so pixels taken by an earlier blob are skipped here
            // along with the background.
            if (imageColor == 255 || imageColor >= numColors)
                continue;

            int head = 0;
            int tail = 0;
            buffer[tail++] = i;
            imageData[i] = (byte) 0xFF;

            int top = height, bottom = 0, left = width, right = 0;
            while (head != tail) {
                int point = buffer[head++];
                int x = point % width;
                int y = point / width;

                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                left = Math.min(left, x);
                right = Math.max(right, x);

                // Only edge-sharing neighbours count; the x and y tests stop a step from wrapping
                // into the next row or leaving the array.
                if (x > 0 && (imageData[point - 1] & 0xFF) == imageColor) {
                    imageData[point - 1] = (byte) 0xFF;
                    buffer[tail++] = point - 1;
                }
                if (x + 1 < width && (imageData[point + 1] & 0xFF) == imageColor) {
                    imageData[point + 1] = (byte) 0xFF;
                    buffer[tail++] = point + 1;
                }
                if (y > 0 && (imageData[point - width] & 0xFF) == imageColor) {
                    imageData[point - width] = (byte) 0xFF;
                    buffer[tail++] = point - width;
                }
                if (y + 1 < height && (imageData[point + width] & 0xFF) == imageColor) {
                    imageData[point + width] = (byte) 0xFF;
                    buffer[tail++] = point + width;
                }
            }

            // These are inclusive counts: columns 10 to 59 give w 50, which just passes.
            int w = right - left + 1;
            int h = bottom - top + 1;
            if (w < minArea || h < minArea)
                continue;

            // Extents per row and per column, relative to the box. The blob is connected, so every
            // row and column of its box holds a pixel and the fill values are always replaced.
            int[] horRight = new int[h], horLeft = new int[h], verTop = new int[w], verBottom = new int[w];
            Arrays.fill(horLeft, w);
            Arrays.fill(verTop, h);

            for (int x = 0; x < tail; x++) {
                int currentPoint = buffer[x];
                int px = currentPoint % width - left;
                int py = currentPoint / width - top;

                horLeft[py] = Math.min(horLeft[py], px);
                horRight[py] = Math.max(horRight[py], px);
                verTop[px] = Math.min(verTop[px], py);
                verBottom[px] = Math.max(verBottom[px], py);
            }

            // Each edge is the value most columns or rows share, so rounded corners do not pull it
            // inward. Example: if most columns start at row 0 and only the corner columns start
            // lower, floodTop is 0.
            int floodTop = modeAmongList(verTop, h, false);
            int floodBottom = modeAmongList(verBottom, h, true);
            int floodLeft = modeAmongList(horLeft, w, false);
            int floodRight = modeAmongList(horRight, w, true);
            int floodWidth = floodRight - floodLeft + 1;
            int floodHeight = floodBottom - floodTop + 1;

            if (floodWidth < minArea || floodHeight < minArea)
                continue;

            floodRight += left;
            floodBottom += top;
            floodLeft += left;
            floodTop += top;

            int count = 0;
            // Compacts in place: count never passes x, so entries not yet read are never
            // overwritten.
            for (int x = 0; x < tail; x++) {
                int currentPoint = buffer[x];
                int px = currentPoint % width;
                int py = currentPoint / width;

                if (px < floodLeft || px > floodRight || py < floodTop || py > floodBottom)
                    continue;
                buffer[count++] = currentPoint;
            }

            if (!isRoundedRect(buffer, count, width, floodLeft, floodTop, floodWidth, floodHeight))
                continue;

            int[] currentCounter = counters[imageColor];
            // Only a strictly larger pixel count replaces the stored blob, so on a tie the blob
            // met first in scan order stays; right and bottom are stored exclusive.
            if (currentCounter == null || count > currentCounter[4]) {
                int[] newCounter = new int[]{
                        floodLeft, floodTop, floodRight + 1, floodBottom + 1, count
                };
                counters[imageColor] = newCounter;
            }
        }

        return counters;
    }

    // Check that the blob is a convex rounded rectangle
    private static boolean isRoundedRect(int[] points, int count,
                                         int imageWidth, int left, int top, int width, int height) {
        // The blob must fill at least 75% of its bounding box
        int threshold = 4;
        int boxRatio = 75;
        // Example: width 100 and height 80 need at least 6000 pixels.
        if (count < (width * height * (boxRatio / 100f))) {
            return false;
        }

        // threshold is the pixel tolerance of every check below; all points must lie inside the
        // given box, which the filtering in find ensures.
        int[] horLeft = new int[height], horRight = new int[height], horLen = new int[height];
        int[] verTop = new int[width], verBottom = new int[width], verLen = new int[width];
        Arrays.fill(horLeft, width);
        Arrays.fill(verTop, height);

        // Per-row and per-column extents and pixel counts
        for (int x = 0; x < count; x++) {
            int currentPoint = points[x];
            int px = currentPoint % imageWidth - left;
            int py = currentPoint / imageWidth - top;

            horLen[py]++;
            verLen[px]++;

            horLeft[py] = Math.min(horLeft[py], px);
            horRight[py] = Math.max(horRight[py], px);
            verTop[px] = Math.min(verTop[px], py);
            verBottom[px] = Math.max(verBottom[px], py);
        }

        // The middle row and column must be nearly full
        int centerY = height / 2;
        int centerX = width / 2;
        // Example: width 100 needs at least 96 pixels in the middle row.
        if (horLen[centerY] < width - threshold || verLen[centerX] < height - threshold) {
            return false;
        }

        for (int y = 0; y < height; y++) {
            int len = horLen[y];
            if (len == 0)
                return false;

            // Counts the gaps inside the row: a row over columns 2 to 97 with 93 pixels has 3 gaps
            // and passes.
            int outlierThreshold = horRight[y] - horLeft[y] + 1 - len;
            if (outlierThreshold > threshold)
                return false;

            // Row is centered horizontally
            int delta = horLeft[y] + horRight[y] - (width - 1);
            if (Math.abs(delta) > threshold) {
                return false;
            }

            // Row lengths are symmetric from top to bottom
            if (Math.abs(horLen[y] - horLen[height - 1 - y]) > threshold) {
                return false;
            }
        }

        for (int x = 0; x < width; x++) {
            int len = verLen[x];
            if (len == 0)
                return false;

            int outlierThreshold = verBottom[x] - verTop[x] + 1 - len;
            if (outlierThreshold > threshold)
                return false;

            // Column is centered vertically
            int delta = verTop[x] + verBottom[x] - (height - 1);
            if (Math.abs(delta) > threshold) {
                return false;
            }

            // Column lengths are symmetric from left to right
            if (Math.abs(verLen[x] - verLen[width - 1 - x]) > threshold) {
                return false;
            }
        }

        return true;
    }

    // Most frequent value below max; the search starts from the last index
    // when favorRight is set, else from the first
    private static int modeAmongList(int[] list, int max, boolean favorRight) {
        // Values at or above max are dropped; the lists passed from find always lie below max.
        int[] counters = new int[max];
        for (int value : list) {
            if (value < max) {
                counters[value]++;
            }
        }

        // Only a strictly larger count replaces the best, so the start index keeps ties with
        // itself and other ties go to the lowest index. Example: {3, 3, 5, 5} with max 6 gives 5
        // with favorRight and 3 without.
        int bestIndex = favorRight ? max - 1 : 0;
        for (int i = 0; i < max; i++) {
            if (counters[i] > counters[bestIndex]) {
                bestIndex = i;
            }
        }
        return bestIndex;
    }
}
