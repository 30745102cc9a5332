/*
 * Base for screens: it holds a model and a renderer handler, supplies no-op lifecycle, layout and
 * event hooks, and answers false for modal, scrollable and editable, which subclasses override as
 * needed.
 */
package unnamed;

public class Screen
{

    public ScreenModel model;
    public ThemeXmlHandler renderer;

    public Screen(ScreenModel model, ThemeXmlHandler renderer)
    {
        this.model = model;
        this.renderer = renderer;
    }

    public void onOpen()
    {
    }

    public void onClose()
    {
    }

    public boolean isModal()
    {
        return false;
    }

    public boolean isScrollable()
    {
        return false;
    }

    public boolean isEditable()
    {
        return false;
    }

    public void onLayout()
    {
    }

    public void onEvent(String eventId)
    {
    }

}
