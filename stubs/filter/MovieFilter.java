// Stand-in for the photo-movie renderer's filters (the real library is not part of this
// project): a filter names itself; nothing is drawn with it.
package filter;

public interface MovieFilter {
}
