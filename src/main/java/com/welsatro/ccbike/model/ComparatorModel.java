/*
 * Sorts a list in place, once per comparator, in the order given.
 */
package com.welsatro.ccbike.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Description:依次按各个比较器对列表排序
 */
public class ComparatorModel {
    @SuppressWarnings("unchecked")
    public static <T> void sort(List<T> list,Comparator<T>... comparators){
        // Collections.sort is stable, so the last comparator becomes the primary key and earlier
        // ones break its ties.
        for(Comparator<T> comparator : comparators){
            Collections.sort(list,comparator);
        }
    }
}
