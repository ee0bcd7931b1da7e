/*
 * Mutable holder of a limit and three strings, with no serialized-name annotations.
 */
package jp.dortetec.pirago.commons.api.request

class RankingRequest{
  var limit: Int = 0
  var type: String = ""
  var orderBy: String = ""
  var sortBy: String = ""
}
