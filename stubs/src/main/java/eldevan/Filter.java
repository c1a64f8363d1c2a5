/*
 * Stand-in for the identity platform's aggregation filter, which can't be had. The connector
 * ignores it, so it holds nothing.
 */
package eldevan;

public class Filter {
}
