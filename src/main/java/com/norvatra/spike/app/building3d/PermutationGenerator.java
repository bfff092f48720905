/*
 * Enumerates the distinct orderings of a list holding the numbers 0 to start-1 plus length-start
 * placeholder slots of -1, keeping only orderings whose first slot holds a real number.
 * getPermutations seeds the list and runs Heap's algorithm in generate, which collects results in
 * the shared perms field.
 */
package com.norvatra.spike.app.building3d;

import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermutationGenerator {

    private static String TAG = "PermutationGenerator";
    private Set<Integer[]> perms;

    /**
     * For length 3 and start 2 the seed is [0,1,-1] and the result holds [0,1,-1], [0,-1,1],
     * [1,0,-1] and [1,-1,0]; each call replaces the previous set.
     */
    public Set<Integer[]> getPermutations(int length, int start) {
        perms = new HashSet<Integer[]>();

        List<Integer> numSet = Arrays.asList(new Integer[length]);

        for (int i = 0; i < length; i++)
            numSet.set(i, -1);

        for (int i = 0; i < start; i++)
            numSet.set(i, i);

        generate(length, numSet);
        return perms;
    }


    // Heap's algorithm
    private void generate(int size, List<Integer> list) {
        if (size == 1) {
            if (list.get(0) != -1) {
                Integer[] perm = list.toArray(new Integer[0]);
                // HashSet compares arrays by identity, so this element-wise scan is what drops the
                // duplicate orderings that repeated -1 values produce.
                for (Integer[] existing : perms)
                    if (Arrays.equals(existing, perm))
                        return;
                perms.add(perm);
                Log.d(TAG, list.toString());
            }
            return;
        }

        for (int i = 0; i < size - 1; i++) {
            generate(size - 1, list);
            if (size % 2 == 0)
                Collections.swap(list, i, size - 1);
            else
                Collections.swap(list, 0, size - 1);
        }
        generate(size - 1, list);
    }
}
