/*
 * Declares one constant, frames: seventeen int rows of differing lengths, two of them empty, made
 * public, static and final as interface constants.
 */
package unnamed;

public interface LookupTables {

    /** Static lookup table data. */
    int[][] frames = {
        { 3, -1 }, { -1 }, { 4, 5 },
        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 26 },
        { 0 },
        { 6, 7, 9, 10, 12, 11, 8, 13, 14, 1 },
        new int[0], new int[0],
        { -1, -1, -1, -1, 2, -1 },
        { 15, -1 },
        { -1, -1 },
        { 30 },
        { -1 },
        { -1 },
        { -1 },
        { -1 }
    };
}
