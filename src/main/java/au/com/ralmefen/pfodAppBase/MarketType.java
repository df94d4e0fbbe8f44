/*
 * Enum with two values, AndroidMarket and None.
 */
package au.com.ralmefen.pfodAppBase;

enum MarketType {
    AndroidMarket, None
}
