/*
 * Holds one adapter position as a plain Java field; it is 0 until set.
 */
package app.paging

/**
 * A full-span item of a staggered grid (RecyclerView's StaggeredGridLayoutManager
 * LazySpanLookup.FullSpanItem): the adapter position it sits at.
 */
class PagingRequest {
    @JvmField
    var position: Int = 0
}
