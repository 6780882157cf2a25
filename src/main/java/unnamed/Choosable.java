package unnamed;

/**
 * UI element that handles events, supplies a label and can refresh itself.
 */
public interface Choosable 
{
  public boolean onEvent(PhotoCallback event);
  
  public String getLabel();
  
  public void refresh();
  
}
