// Stand-in for the photo-movie renderer's lookup-table filter (see MovieFilter): the number of
// its table.
package filter;

public class LutFilter implements MovieFilter {
    public final int table;

    public LutFilter(int table) {
        this.table = table;
    }
}
