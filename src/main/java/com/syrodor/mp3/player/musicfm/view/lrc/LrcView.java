/*
 * Parses an LRC lyrics file into two lists, one of start times in milliseconds and one of line
 * texts, and draws them centred. The line current at the latest time is highlighted and kept at
 * the vertical middle. loadLrc fills the two lists, updateTime scans the times to set currentLine,
 * and onDraw reads all three fields. setLabel empties the lists, so onDraw falls back to drawing
 * the label alone. The two lists must stay the same length and in ascending time order, because
 * updateTime stops at the first time that is later than the one it is given.
 */
package com.syrodor.mp3.player.musicfm.view.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyrics of an LRC file, one line per row, centred, with the line playing at the last updateTime
 * highlighted and kept in the middle. Without lyrics it shows the label instead.
 */
public class LrcView extends View {
    // "[mm:ss.xx]text"; the fraction may be missing or have up to three digits
    public static final Pattern LINE = Pattern.compile("^\\[(\\d+):(\\d+(?:\\.\\d+)?)\\](.*)$");

    /**
     * Kept index-aligned with lines. Entry i is the start time of lines.get(i).
     */
    public final List<Long> times = new ArrayList<>();
    public final List<String> lines = new ArrayList<>();
    public String label = "";
    public int currentLine = -1;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The vertical distance between rows. It is fixed at construction, so a later change to the
     * text size does not move the rows.
     */
    public final float lineHeight;

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        // Twice the 16sp text size, so each row leaves a gap of about one text height below it.
        lineHeight = paint.getTextSize() * 2;
    }

    /**
     * Shows text in place of the lyrics: the lyrics loaded so far are dropped.
     */
    public void setLabel(String label) {
        // Null becomes the empty string, so onDraw never passes null to drawText.
        this.label = label == null ? "" : label;
        times.clear();
        lines.clear();
        currentLine = -1;
        invalidate();
    }

    /**
     * Reads "[mm:ss.xx]text" lines, which the file holds in time order; other lines (such as
     * "[ti:...]" tags) are skipped. An unreadable file leaves no lyrics, so the label shows.
     */
    public void loadLrc(File file) {
        // Cleared before reading, so a second load replaces the lyrics instead of appending to
        // them. currentLine is reset so it cannot point past the new lines.
        times.clear();
        lines.clear();
        currentLine = -1;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = LINE.matcher(line.trim());
                if (m.matches()) {
                    // Worked example: "[01:02.50]" gives 1 * 60000 + round(2.5 * 1000) = 62500 ms.
                    long ms = Long.parseLong(m.group(1)) * 60000
                            + Math.round(Double.parseDouble(m.group(2)) * 1000);
                    times.add(ms);
                    lines.add(m.group(3).trim());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Lines read before the failure are dropped as well. A partly read file therefore
            // shows the label rather than half the lyrics.
            times.clear();
            lines.clear();
        }
        invalidate();
    }

    /**
     * Highlights the last line starting at or before ms; before the first line none is.
     */
    public void updateTime(long ms) {
        int line = -1;
        // With times 0, 5000 and 9000 and ms = 6000, the loop leaves line = 1. Any ms before the
        // first time leaves -1. When two lines share a time, the later index wins.
        for (int i = 0; i < times.size() && times.get(i) <= ms; i++) {
            line = i;
        }
        // The view is redrawn only when the highlighted index changes, so repeated calls within
        // one line cost nothing.
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    /**
     * Index of the highlighted line, -1 for none.
     */
    public int getCurrentLine() {
        return currentLine;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth() / 2f;
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down. The
        // visual middle of the text, not its baseline, then sits at half the height.
        float centerY = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        if (lines.isEmpty()) {
            paint.setColor(Color.WHITE);
            canvas.drawText(label, x, centerY, paint);
            return;
        }
        int current = getCurrentLine();
        // The highlighted line (or the first, before any) sits in the middle.
        int middle = Math.max(current, 0);
        for (int i = 0; i < lines.size(); i++) {
            // Each row is offset from the centre by its distance to middle, in steps of
            // lineHeight. With middle = 3, row 5 is drawn two steps below the centre.
            float y = centerY + (i - middle) * lineHeight;
            // Rows more than one step outside the view are skipped. This only saves drawing, since
            // such rows would be off screen anyway.
            if (y < -lineHeight || y > getHeight() + lineHeight) {
                continue;
            }
            // A current of -1 matches no row, so before the first time no line is highlighted,
            // even though row 0 sits in the middle.
            paint.setColor(i == current ? 0xff29f1a3 : 0x96ffffff);
            canvas.drawText(lines.get(i), x, y, paint);
        }
    }
}
