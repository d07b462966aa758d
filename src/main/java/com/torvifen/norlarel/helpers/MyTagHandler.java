package com.torvifen.norlarel.helpers;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Lists for Html.fromHtml: each list item starts on its own line with a bullet (ul) or its number
 * (ol). Html only passes here the tags it does not handle itself.
 */
public class MyTagHandler implements Html.TagHandler {

    // One entry per open list: 0 for ul, else the next number of an ol.
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) lists.push(tag.equalsIgnoreCase("ol") ? 1 : 0);
            else if (!lists.isEmpty()) lists.pop();
            newLine(output);
        } else if (tag.equalsIgnoreCase("li") && opening) {
            newLine(output);
            int n = lists.isEmpty() ? 0 : lists.pop();
            output.append(n == 0 ? "\u2022 " : n + ". ");
            lists.push(n == 0 ? 0 : n + 1);
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
    }
}
