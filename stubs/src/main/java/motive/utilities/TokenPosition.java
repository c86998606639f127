/* Stand-in for the maker's motive.utilities.TokenPosition (not available); written from its callers in this repository.
   A token found in a string: left and right are inclusive indexes of its first and last characters. */
package motive.utilities;

public class TokenPosition {

    private int left;
    private int right;
    private String tokenValue;

    public TokenPosition(int left, int right, String tokenValue) {
        this.left = left;
        this.right = right;
        this.tokenValue = tokenValue;
    }

    public int getLeft() {
        return left;
    }

    public int getRight() {
        return right;
    }

    public String getTokenValue() {
        return tokenValue;
    }
}
