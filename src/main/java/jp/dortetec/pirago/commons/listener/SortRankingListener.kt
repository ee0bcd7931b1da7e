/*
 * Callbacks for switching between the latest and ranking sort orders.
 */
package jp.dortetec.pirago.commons.listener

interface SortRankingListener {
    fun latestListener()
    fun rankingListener()
}
