package unnamed;

public interface SelectionListener {
    public void onSelectionChanged();
}
