// Stand-in for the photo-movie renderer's filter of this name (see MovieFilter).
package filter;

public class KuwaharaFilter implements MovieFilter {
}
