package unnamed;

/**
 * The camera (CameraCapture, loaded by name): takes a photo for a callback, names the picture size
 * in use and shows its settings.
 */
public interface CameraApi 
{
  public boolean takePhoto(PhotoCallback callback);
  
  public String getResolutionLabel();
  
  public void showSettings();
  
}
