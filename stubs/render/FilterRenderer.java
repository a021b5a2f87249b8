// Stand-in for the photo-movie renderer's filtering renderer (the real library is not part of
// this project): it takes the filter; a null filter means none.
package render;

import filter.MovieFilter;

public class FilterRenderer extends MovieRenderer {
    public void setFilter(MovieFilter filter) {
        this.filter = filter;
    }
}
