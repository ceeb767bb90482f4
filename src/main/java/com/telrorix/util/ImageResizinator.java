package com.telrorix.util;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * One step module to take an existing image (could be any size) and scale it
 * to a given width (while maintaining aspect ratio). If the origial width is
 * not greater than the given width, a straight copy is made to the target location.
 */
public abstract class ImageResizinator {

  private static Logger logger = initializeLogger();
  private static Logger initializeLogger() {

    Logger logger = Logger.getLogger( "library" );
    logger.info( "logger initialized!" );

    return logger;
  }
  
  /**
   * Takes an existing image (could be any size) and scales it to a
   * given width (while maintaining aspect ratio). If the origial width is
   * not greater than the given width, a straight copy is made to the target location.
   *
   * @param existingFilename the full path to the existing image file
   * @param newFilename the new image file to write
   * @param newImageWidth the new width of the image. The height is
   * relative to the existing image's aspect ratio
   * @return true if the new image was written, false otherwise
   */
  public static boolean resizinateImage( String existingFilename, String newFilename, int newImageWidth ) {
    
    try {
      
      String format;
      // The format is taken from the file name suffix, ignoring case, e.g. photo.JPG gives jpg; a
      // name ending in jpeg is rejected.
      if ( existingFilename.toLowerCase().endsWith( "jpg" ) ) {
        format = "jpg";
      } else if ( existingFilename.toLowerCase().endsWith( "png" ) ) {
        format = "png";
      } else if ( existingFilename.toLowerCase().endsWith( "gif" ) ) {
        format = "gif";
      } else {
        logger.error( "unrecognized format, bailing out!" );
        return false;
      }
      
      // ImageIO.read returns null when no reader handles the file. The next line then throws, and
      // false is returned.
      BufferedImage image = ImageIO.read( new File( existingFilename ) );

      double height = image.getHeight();
      double width = image.getWidth();
      // Example: a 1000x500 image scaled to width 400 gets height (int)(0.5 * 400) = 200. The cast
      // truncates any fraction.
      double aspectRatio = height / width;

      if ( width > newImageWidth ) {
        // Alpha is kept only for png and gif, because JPEG has no alpha channel.
        BufferedImage scaledImage = new BufferedImage( newImageWidth , (int)( aspectRatio * newImageWidth ),
            ( image.getColorModel().hasAlpha() && !format.equals( "jpg" ) ) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB );

        Graphics2D g = scaledImage.createGraphics();
        // Src copies pixels including alpha instead of blending them onto the blank target.
        g.setComposite( AlphaComposite.Src );
        g.drawImage( image,
            0, 
            0, 
            newImageWidth,
            (int)(aspectRatio * newImageWidth), null );
        ImageIO.write( scaledImage, format, new File( newFilename ) );
        g.dispose();
      } else {
        // Images no wider than the target are never enlarged. They are re-encoded at their
        // original size.
        ImageIO.write( image, format, new File( newFilename ) );


      }
      return true;
    } catch (Exception x) {
      logger.error( x, x );
    }
    
    return false;
  }
}
