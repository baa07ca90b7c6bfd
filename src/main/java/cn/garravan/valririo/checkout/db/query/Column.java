package cn.garravan.valririo.checkout.db.query;

/**
 * A result column of a raw query: its name as the cursor reports it.
 */
public class Column {
    private final String name;

    public Column(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
