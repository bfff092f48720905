package com.norvatra.spike.app.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupUtils {

    public static ViewGroup getParent(View view){
        return (ViewGroup)view.getParent();
    }

    public static void removeView(View view){
        ViewGroup parent = getParent(view);
        if(parent == null) {
            return;
        }
        // Removes the view only if the parent still lists it, so calling this twice does nothing
        // the second time.
        if(parent.indexOfChild(view) != -1){
            parent.removeView(view);
        }
    }

    /**
     * Index 0 draws the view below its siblings; a view already in the parent is not moved.
     */
    public static void addViewToParentAtBack(View view, ViewGroup parent){
        if(parent == null){
            return;
        }
        if(parent.indexOfChild(view) == -1){
            parent.addView(view, 0);
        }
    }

    public static void replaceView(View currentView, View newView){
        ViewGroup parent = getParent(currentView);
        if(parent == null){
            return;
        }
        // The indexes are taken before any removal. If newView was already an earlier sibling,
        // removing it shifts the later views down by one, so the target index is lowered to match.
        final int index = parent.indexOfChild(currentView);
        final int newViewIndex = parent.indexOfChild(newView);
        removeView(currentView);
        removeView(newView);
        parent.addView(newView, newViewIndex != -1 && newViewIndex < index ? index - 1 : index);
    }
}
