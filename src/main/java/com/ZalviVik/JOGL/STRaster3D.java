/*
 * Draws georeferenced rasters into a fixed-function OpenGL scene through JOGL. AddRasterLayer sets
 * material and shading, then takes one of three paths: a DEM raster becomes a mesh of one quad per
 * pixel cell, with heights from GetVertices and per-vertex normals from GetNormals. Any other
 * raster is turned into a texture and drawn either as one flat rectangle or as a grid of 16-pixel
 * cells whose corners are lifted by sampling a separate elevation layer. Texture data comes from
 * GetRasterAsTexture and is kept in a static cache shared by all callers. Every drawing method
 * issues GL commands directly, so it needs a current GL context.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STTheme;
import com.ZalviVik.Symbol.STStyle;
import com.jogamp.opengl.util.texture.Texture;
import com.jogamp.opengl.util.texture.awt.AWTTextureData;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLProfile;

/**
 * All members are static, so the texture cache below is shared by every caller rather than held
 * per instance.
 */
public class STRaster3D {
	
	/**
	 * This is a per-raster texture cache. TheTextures and TheRasters are parallel arrays with 100
	 * slots, and NumLayers counts the filled slots; when all slots are full the cache is emptied.
	 */
	private static AWTTextureData TheTextures[] = new AWTTextureData[100];
	private static STRaster TheRasters[] = new STRaster[100];
	/**
	 * NumLayers is also the index of the next free slot, since slots are filled in order from 0.
	 */
	private static int NumLayers = 0;
	
	/**
	 * Draws the axis-aligned rectangle Left..Right by Bottom..Top as two textured triangles, each
	 * corner at its own Z, with texture coordinates given per edge so a caller can map any
	 * sub-rectangle of the image.
	 */
	private static void AddImageQuad( GL2 TheGL, Texture TheTexture, float Left, float Right, float Top, float Bottom, double ZTopLeft, double ZTopRight, double ZBottomRight, double ZBottomLeft, float TextureLeft, float TextureRight, float TextureTop, float TextureBottom) throws Exception {
		
		// Enabling and binding must happen before glBegin, because texture binding is not accepted
		// between glBegin and glEnd.
		TheTexture.enable( TheGL );
		TheTexture.bind( TheGL );
		// First triangle is top-right, top-left, bottom-left; the second triangle below reuses
		// top-right and bottom-left, so the two share that diagonal.
		TheGL.glBegin( GL2.GL_TRIANGLES );

		// Every vertex gets the same +Z normal whatever the corner heights are, so lighting on
		// these quads does not follow the slope.
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );		
		TheGL.glTexCoord2f( TextureRight, TextureTop );
		TheGL.glVertex3d( Right, Top, ZTopRight );
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );		
		TheGL.glTexCoord2f( TextureLeft, TextureTop );
		TheGL.glVertex3d( Left, Top, ZTopLeft );		
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );		
		TheGL.glTexCoord2f( TextureLeft, TextureBottom );
		TheGL.glVertex3d( Left, Bottom, ZBottomLeft );
		
		TheGL.glEnd();
		
		TheGL.glBegin( GL2.GL_TRIANGLES );
	
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );		
		TheGL.glTexCoord2f( TextureLeft, TextureBottom );
		TheGL.glVertex3d( Left, Bottom, ZBottomLeft );
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );		
		TheGL.glTexCoord2f( TextureRight, TextureBottom );
		TheGL.glVertex3d( Right, Bottom, ZBottomRight );
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );		
		TheGL.glTexCoord2f( TextureRight, TextureTop );
		TheGL.glVertex3d( Right, Top, ZTopRight );		
		
		TheGL.glEnd();
		
	}	
	
	/**
	 * Builds a grid of reference-space points, one per elevation pixel, returned as
	 * [component][column][row] with components X, Y and Z. Z is the pixel value times
	 * ElevationMultiplier plus ElevationOffset; for example, a value of 100 with multiplier 2 and
	 * offset 10 gives Z = 210.
	 */
	private static float[][][] GetVertices( STRaster TheElevationRaster, double ElevationOffset, double ElevationMultiplier ) throws Exception {
		
		float RefX = 0.0f, RefY = 0.0f, RefZ = 0.0f;
		float[][][] TheVertices = null;

		// Only band 0 is read below, and the typed matrix getters need allocated pixel data, so
		// both conditions are checked before anything else.
		if( TheElevationRaster.GetNumBands() != 1 ) throw new Exception( "Sorry, the elevation raster must be 1-band" );
		if( TheElevationRaster.GetAllocated() == false ) throw new Exception( "Sorry, the elevatoin raster must be allocated" );			

		int HeightInPixels = TheElevationRaster.GetHeightInPixels();
		int WidthInPixels = TheElevationRaster.GetWidthInPixels();
		double PixelRefWidth = TheElevationRaster.GetPixelRefWidth();
		double PixelRefHeight = TheElevationRaster.GetPixelRefHeight();
		
		// The grid is one larger than the raster in each direction, but only indices below the
		// width and height are filled; the last column and row stay zero and AddDEMLayer never
		// reaches them.
		TheVertices = new float[3][WidthInPixels+1][HeightInPixels+1];

		// The source matrices are indexed [row][column] while the grid is [column][row], so each
		// case transposes as it copies. Any data type without a case leaves all three planes zero.
		switch( TheElevationRaster.GetDataType() ) {

		case UINT8: {
			
			byte[][] TheByteMatrix = TheElevationRaster.GetMatrixOfBytes();
			
			double Value = 0.0;
			
			for( int Y = 0; Y < HeightInPixels; Y++ ) {

				// X restarts at the raster's reference X on every row and advances by
				// PixelRefWidth per column; with RefX 1000 and width 30, column 2 lands at 1060.
				RefX = (float)TheElevationRaster.GetRefX();
				RefY = (float)( TheElevationRaster.GetRefY() + Y*PixelRefHeight );

				for( int X = 0; X < WidthInPixels; X++ ) {
					
					// Masking with 0xff reads the signed Java byte as 0..255, so a stored -1
					// becomes 255.
					Value = ( TheByteMatrix[Y][X] & 0xff );
					RefZ = (float)( Value * (float)ElevationMultiplier + ElevationOffset );
					
					TheVertices[0][X][Y] = RefX;
					TheVertices[1][X][Y] = RefY;
					TheVertices[2][X][Y] = RefZ;
					
					RefX += PixelRefWidth;									
					
				}

			}						

			break;

		}

		case UINT16:
		case INT16: {

			short[][] TheShortMatrix = TheElevationRaster.GetMatrixOfShorts();

			for( int Row = 0; Row < HeightInPixels; Row++ ) {

				RefX = (float)TheElevationRaster.GetRefX();
				RefY = (float)( TheElevationRaster.GetRefY() + Row*PixelRefHeight );

				for( int Column = 0; Column < WidthInPixels; Column++ ) {
					
					RefZ = (float)( ( (float)TheShortMatrix[Row][Column] * (float)ElevationMultiplier ) + ElevationOffset );

					TheVertices[0][Column][Row] = RefX;
					TheVertices[1][Column][Row] = RefY;
					TheVertices[2][Column][Row] = RefZ;
					
					RefX += PixelRefWidth;									
					
				}

			}						

			break;
			
		}
		
		case INT32: {

			int[][] TheIntMatrix = TheElevationRaster.GetMatrixOfInts();

			for( int Row = 0; Row < HeightInPixels; Row++ ) {

				RefX = (float)TheElevationRaster.GetRefX();
				RefY = (float)( TheElevationRaster.GetRefY() + Row*PixelRefHeight );

				for( int Column = 0; Column < WidthInPixels; Column++ ) {
					
					RefZ = (float)( ( (float)TheIntMatrix[Row][Column] * (float)ElevationMultiplier ) + ElevationOffset );

					TheVertices[0][Column][Row] = RefX;
					TheVertices[1][Column][Row] = RefY;
					TheVertices[2][Column][Row] = RefZ;
					
					RefX += PixelRefWidth;									
					
				}

			}						

			break;
			
		}
		
		case FLOAT32: {

			float[][] TheFloatMatrix = TheElevationRaster.GetMatrixOfFloats();

			for( int Row = 0; Row < HeightInPixels; Row++ ) {

				RefX = (float)TheElevationRaster.GetRefX();
				RefY = (float)( TheElevationRaster.GetRefY() + Row*PixelRefHeight );

				for( int Column = 0; Column < WidthInPixels; Column++ ) {
					
					RefZ = (float)( ( TheFloatMatrix[Row][Column] * (float)ElevationMultiplier ) + ElevationOffset );

					TheVertices[0][Column][Row] = RefX;
					TheVertices[1][Column][Row] = RefY;
					TheVertices[2][Column][Row] = RefZ;
					
					RefX += PixelRefWidth;									
					
				}

			}						

			break;
			
		}			
		
		case FLOAT64: {

			double[][] TheDoubleMatrix = TheElevationRaster.GetMatrixOfDoubles();

			for( int Row = 0; Row < HeightInPixels; Row++ ) {

				RefX = (float)TheElevationRaster.GetRefX();
				RefY = (float)( TheElevationRaster.GetRefY() + Row*PixelRefHeight );

				for( int Column = 0; Column < WidthInPixels; Column++ ) {
					
					RefZ = (float)( ( TheDoubleMatrix[Row][Column] * (float)ElevationMultiplier ) + ElevationOffset );

					TheVertices[0][Column][Row] = RefX;
					TheVertices[1][Column][Row] = RefY;
					TheVertices[2][Column][Row] = RefZ;
					
					RefX += PixelRefWidth;									
					
				}

			}						

			break;
			
		}							

		}				
		
		return TheVertices;

	}
	
	/**
	 * Estimates a unit surface normal at each filled vertex from height differences to its
	 * neighbours and returns X, Y and Z planes shaped like the vertex grid.
	 */
	private static float[][][] GetNormals( float[][][] TheVertices ) {
		
		// Both counts come out equal to the raster width and height because the vertex grid has
		// one spare index in each direction, so the loops visit exactly the filled vertices.
		int NumColumns = TheVertices[0].length-1;
		int NumRows = TheVertices[0][0].length-1;
		
		float[][] TheNormalsXs = new float[NumColumns+1][NumRows+1];
		float[][] TheNormalsYs = new float[NumColumns+1][NumRows+1];
		float[][] TheNormalsZs = new float[NumColumns+1][NumRows+1];
		
		float[][] TheVerticesZs = TheVertices[2];
		
		double DeltaX = 0.0;
		double DeltaY = 0.0;
		double Z1 = 0.0;
		double Z2 = 0.0;
		float RefZ = 0.0f;
		double Distance = 0.0;
		
		for( int Row = 0; Row < NumRows; Row++ ) {
			
			for( int Column = 0; Column < NumColumns; Column++ ) {
				
				DeltaX = 0.0;
				DeltaY = 0.0;				
				RefZ = TheVerticesZs[Column][Row];				
																	
				// Find the DeltaX
				if( Column == 0 ) {
					DeltaX = TheVerticesZs[Column+1][Row] - RefZ;
				} else if( Column == NumColumns-1 ) {
					DeltaX = TheVerticesZs[Column-1][Row] - RefZ;
				} else {
					Z1 = TheVerticesZs[Column-1][Row] - RefZ;
					Z2 = TheVerticesZs[Column+1][Row] - RefZ;						
					DeltaX = Z1 - Z2;
				}									
				
				// Find the DeltaY
				if( Row == 0 ) {
					DeltaY = TheVerticesZs[Column][Row+1] - RefZ;					
				} else if( Row == NumRows-1 ) {
					DeltaY = TheVerticesZs[Column][Row-1] - RefZ;
				} else {					
					Z1 = TheVerticesZs[Column][Row-1] - RefZ;
					Z2 = TheVerticesZs[Column][Row+1] - RefZ;						
					DeltaY = Z2 - Z1;
				}
					
				// x, y, and z pairs
				Distance = Math.sqrt( Math.pow( DeltaX, 2.0 ) + Math.pow( DeltaY, 2.0 ) + 1.00 );
				TheNormalsXs[Column][Row] = (float)( DeltaX / Distance );
				TheNormalsYs[Column][Row] = (float)( DeltaY / Distance );
				TheNormalsZs[Column][Row] = (float)( 1.00 / Distance );				
					
			}
			
		}
		
		// The three sub-arrays created here are replaced at once by the planes computed above, so
		// the result keeps their [NumColumns+1][NumRows+1] shape.
		float[][][] TheNormals = new float[3][NumColumns][NumRows];
		TheNormals[0] = TheNormalsXs;
		TheNormals[1] = TheNormalsYs;
		TheNormals[2] = TheNormalsZs;				
		
		return TheNormals;
		
	}
	
	/**
	 * Renders a one-band elevation raster as a surface mesh, one GL quad per pair of adjacent rows
	 * and columns, with per-vertex normals so the smooth shading set by AddRasterLayer blends
	 * light across cells.
	 */
	private static void AddDEMLayer( GL2 TheGL, STRaster TheElevationRaster, double ZOffset, double ZMulitplier ) throws Exception {
		
		float ZTopLeft = 0.0f;
		float ZTopRight = 0.0f;
		float ZBottomRight = 0.0f;
		float ZBottomLeft = 0.0f;					
		
		double[] Pixel = null;
						
		// Initialize
		int NumRows = TheElevationRaster.GetHeightInPixels();			
		int NumColumns = TheElevationRaster.GetWidthInPixels();
		
		// Get the vertices
		float[][][] TheVertices = GetVertices( TheElevationRaster, ZOffset, ZMulitplier ); 
		float[][] TheVerticesXs = TheVertices[0];			
		float[][] TheVerticesYs = TheVertices[1];			
		float[][] TheVerticesZs = TheVertices[2];
		
		// Get the normals
		float[][][] TheNormals = GetNormals( TheVertices );
		
		float[][] TheNormalsXs = TheNormals[0];			
		float[][] TheNormalsYs = TheNormals[1];			
		float[][] TheNormalsZs = TheNormals[2];
				
		// Get the raster's bitmask
		byte[][] TheMask = TheElevationRaster.GetMaskMatrix();												
		
		// Add the pixels!
		for( int Row = 0; Row < NumRows-1; Row++ ) {
			
			for( int Column = 0; Column < NumColumns-1; Column++ ) {				
								
				if( TheMask != null ) {
					if( TheMask[Row][Column] == 0 ) continue;
				}								

				float Left = TheVerticesXs[Column][Row];
				float Right = TheVerticesXs[Column+1][Row];
				float Top = TheVerticesYs[Column][Row];
				float Bottom = TheVerticesYs[Column][Row+1];				
					
				ZTopLeft = TheVerticesZs[Column][Row];
				ZTopRight = TheVerticesZs[Column+1][Row];
				ZBottomLeft = TheVerticesZs[Column][Row+1];
				ZBottomRight = TheVerticesZs[Column+1][Row+1];
				
		        // Corners go top-right, top-left, bottom-left, bottom-right, each preceded by its
		        // own normal so GL applies the normal that belongs to that vertex.
		        TheGL.glBegin( GL2.GL_QUADS );

				TheGL.glNormal3f( TheNormalsXs[Column+1][Row], TheNormalsYs[Column+1][Row], TheNormalsZs[Column+1][Row] );
				TheGL.glVertex3f( Right, Top, ZTopRight );

				TheGL.glNormal3f( TheNormalsXs[Column][Row], TheNormalsYs[Column][Row], TheNormalsZs[Column][Row] );
				TheGL.glVertex3f( Left, Top, ZTopLeft );
				
				TheGL.glNormal3f( TheNormalsXs[Column][Row+1], TheNormalsYs[Column][Row+1], TheNormalsZs[Column][Row+1] );
				TheGL.glVertex3f( Left, Bottom, ZBottomLeft );			

				TheGL.glNormal3f( TheNormalsXs[Column+1][Row+1], TheNormalsYs[Column+1][Row+1], TheNormalsZs[Column+1][Row+1] );
				TheGL.glVertex3f( Right, Bottom, ZBottomRight );										
				
		        TheGL.glEnd();										
				
			}
			
		}
				
	}
	
	/**
	 * Returns texture data for a raster, building it on first request and caching it by object
	 * reference. A raster is matched with ==, so the same object keeps getting the data built on
	 * its first call until the cache is emptied, whatever its pixels are by then.
	 */
	public static AWTTextureData GetRasterAsTexture( STRaster TheRaster ) throws Exception {				
		
		AWTTextureData TheTextureData = null;
		int LayerRasterIndex = -1;
		
		// Try to find in memory
		for( int LayerIndex = 0; LayerIndex < NumLayers; LayerIndex++ ) {
			
			if( TheRasters[LayerIndex] == TheRaster ) {
				LayerRasterIndex = LayerIndex;
				TheTextureData = TheTextures[LayerIndex];
			}						
			
		}		
		
		if( LayerRasterIndex == -1 ) {
		
			// Band 0's minimum and maximum are used as the value range passed to GetDrawingRaster,
			// which produces the image that becomes the texture.
			double[][] MinMaxes = STRasterHistogram.GetBandMinMaxes( TheRaster, null, true );
			double Min = MinMaxes[0][0]; 			
			double Max = MinMaxes[0][1];
			STRaster TheDrawingRaster = TheRaster.GetDrawingRaster( true, Min, Max, null, 255 );
			BufferedImage TheImage = TheDrawingRaster.GetBufferedImage( false );
			GLProfile glprofile = GLProfile.getDefault();
			// The two zero arguments are the internal and pixel formats and true requests mipmaps;
			// the data is tied to the default GL profile.
			TheTextureData = new AWTTextureData( glprofile, 0, 0, true, TheImage );			
			
			// When all slots are used the whole cache is dropped at once rather than evicting one
			// entry, so the new raster always goes into slot 0.
			if( NumLayers == TheTextures.length ) {
				Arrays.fill( TheTextures, null );
				Arrays.fill( TheRasters, null );
				NumLayers = 0;
			}
			TheTextures[NumLayers] = TheTextureData;
			TheRasters[NumLayers] = TheRaster;
			NumLayers++;
			
		}		
		
		return TheTextureData;
		
	}
	
	/**
	 * Drapes a raster's texture over a coarse grid of 16 by 16 pixel cells, lifting each cell
	 * corner to the elevation sampled from the elevation layer at that corner's reference
	 * position.
	 */
	private static void AddTextureLayerWithElevations( GL2 TheGL, STRaster TheRaster, STLayerRaster TheElevationLayer, double ElevationOffset, double ElevationFactor  ) throws Exception {
				
		int PixelsPerCell = 16;
		
		STRaster TheElevationRaster = null;										
							
		if( TheElevationLayer != null ) {
			TheElevationRaster = TheElevationLayer.GetRaster();
			double[][] TheMinMaxes = TheElevationRaster.GetMinMaxes();				
			double ElevationRange = TheMinMaxes[0][1] - TheMinMaxes[0][0];				
		}																							
		
		float rgba[] = {1.0f, 1.0f, 1.0f, 1.0f};
		// These front-face material values are set after AddRasterLayer's, so for textured layers
		// they replace its ambient and specular color and shininess.
		TheGL.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT, rgba, 0);
		TheGL.glMaterialfv(GL.GL_FRONT, GL2.GL_SPECULAR, rgba, 0);
		TheGL.glMaterialf(GL.GL_FRONT, GL2.GL_SHININESS, 0.5f);
		
		// Compute the number of rows and columns
		int NumRows = TheRaster.GetHeightInPixels() / PixelsPerCell; 
		int NumColumns = TheRaster.GetWidthInPixels() / PixelsPerCell;

		// Compute remainders
		int HorizontalRemainder = TheRaster.GetWidthInPixels() - NumColumns; 
		int VerticalRemainder = TheRaster.GetHeightInPixels() - NumRows;
		
		// Compute the cell size in reference units
		double RefWidth = PixelsPerCell*TheRaster.GetPixelRefWidth();
		double RefHeight = PixelsPerCell*TheRaster.GetPixelRefHeight();
		
		// Initialize
		float ZTopLeft = 0.0f;
		float ZTopRight = 0.0f;
		float ZBottomRight = 0.0f;
		float ZBottomLeft = 0.0f;		
		
		double[] Pixel = null;
				
		// Only the texture data is cached; a GL texture object is made from it on each call and
		// destroyed after the grid is drawn.
		AWTTextureData TheTextureData = GetRasterAsTexture( TheRaster );							
		Texture TheTexture = new Texture( TheGL, TheTextureData );						
				
		for( int Row = 0; Row < NumRows; Row++ ) {
			
			for( int Column = 0; Column < NumColumns; Column++ ) {															

				// Get the reference x and y
				double RefX = TheRaster.GetRefX()+Column*RefWidth;
				double RefY = TheRaster.GetRefY()+Row*RefHeight;
				
				// Do the elevation anchor points
				if( TheElevationRaster != null ) {
					
					// Corners are sampled by reference coordinates, not pixel indices, so the
					// elevation raster may have a different resolution and extent. Band 0 is used,
					// scaled by ElevationFactor and shifted by ElevationOffset.
					Pixel = TheElevationRaster.GetPixelByRef( RefX, RefY );
					// A null sample leaves that corner's Z at the value from the previous cell, or
					// 0.0 before any sample succeeds.
					if( Pixel != null ) ZTopLeft = (float)( ( Pixel[0] * ElevationFactor ) + ElevationOffset );
					Pixel = TheElevationRaster.GetPixelByRef( RefX+RefWidth, RefY );
					if( Pixel != null ) ZTopRight = (float)( ( Pixel[0] * ElevationFactor ) + ElevationOffset );
					Pixel = TheElevationRaster.GetPixelByRef( RefX+RefWidth, RefY+RefHeight );
					if( Pixel != null ) ZBottomRight = (float)( ( Pixel[0] * ElevationFactor ) + ElevationOffset );
					Pixel = TheElevationRaster.GetPixelByRef( RefX, RefY+RefHeight );
					if( Pixel != null ) ZBottomLeft = (float)( ( Pixel[0] * ElevationFactor ) + ElevationOffset );							

				}					
				
				float Left = (float)RefX;
				float Right = (float)( RefX + RefWidth );
				float Top = (float)RefY;
				float Bottom = (float)( RefY + RefHeight );
				
				// Texture coordinates split 0..1 evenly by cell count; for column 2 of 6 they run
				// from 0.333 to 0.5.
				float TextureLeft = ( (float)Column / NumColumns );
				float TextureTop  = ( (float)Row / NumRows );
				float TextureRight = ( (float)(Column+1) / NumColumns );
				float TextureBottom = ( (float)(Row+1) / NumRows );
																	
				// Add the quad to the TheGL
				AddImageQuad( TheGL, TheTexture, Left, Right,Top, Bottom, ZTopLeft, ZTopRight, ZBottomRight, ZBottomLeft, TextureLeft, TextureRight, TextureTop, TextureBottom );						
				
			}
			
		}			
		TheTexture.destroy( TheGL );
					
		
	}
		
	/**
	 * Draws the whole raster texture as one flat rectangle over the raster's bounds, with all four
	 * corners at height ElevationOffset.
	 */
	private static void AddTextureLayerWithoutElevations( GL2 TheGL, STRaster TheRaster, STLayerRaster TheElevationLayer, double ElevationOffset, double ZMulitplier  ) throws Exception {
		
		float rgba[] = {1.0f, 1.0f, 1.0f, 1.0f};
		TheGL.glMaterialfv(GL.GL_FRONT, GL2.GL_AMBIENT, rgba, 0);
		TheGL.glMaterialfv(GL.GL_FRONT, GL2.GL_SPECULAR, rgba, 0);
		TheGL.glMaterialf(GL.GL_FRONT, GL2.GL_SHININESS, 0.5f);

		AWTTextureData TheTextureData = GetRasterAsTexture( TheRaster );							
		Texture TheTexture = new Texture( TheGL, TheTextureData );
						
		STBounds TheBounds = TheRaster.GetBounds();
		double Left = TheBounds.GetXMin();
		double Right = TheBounds.GetXMax();
		// Top is the larger Y, so texture row 0 is placed along the raster's maximum Y edge.
		double Top = TheBounds.GetYMax();
		double Bottom = TheBounds.GetYMin();
		
		float TextureLeft = 0.0f;
		float TextureTop = 0.0f;
		float TextureRight = 1.0f;
		float TextureBottom = 1.0f;
		
		AddImageQuad( TheGL, TheTexture, (float)Left, (float)Right, (float)Top, (float)Bottom, ElevationOffset, ElevationOffset, ElevationOffset, ElevationOffset, TextureLeft, TextureRight, TextureTop, TextureBottom );							
		TheTexture.destroy( TheGL );
		
	}
		
	/**
	 * Public entry point for drawing one raster layer. It sets a front-and-back material from the
	 * style's fill color and shininess, defaulting to white and 0.8, turns on smooth shading, then
	 * chooses how to draw from the theme and the elevation layer.
	 */
	public static void AddRasterLayer( GL2 TheGL, STTheme TheTheme, STRaster TheRaster, STLayerRaster TheElevationLayer, double ZOffset, double ZMulitplier, STStyle TheStyle ) throws Exception {
		
		float[] TheColor = STView3D.WHITE;
		float Shininess = 0.8f;
		
		// Get3DColor is handed WHITE as the fallback it receives alongside the style's fill color.
		if( TheStyle != null ) TheColor = STView3D.Get3DColor( TheStyle.GetFillColor(), STView3D.WHITE );
		TheGL.glMaterialfv( GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, TheColor, 0 );				
		TheGL.glMaterialfv( GL.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, TheColor, 0 );				
		if( TheStyle != null ) Shininess = (float)TheStyle.GetShininess();
		TheGL.glMaterialf( GL.GL_FRONT_AND_BACK, GL2.GL_SHININESS, Shininess );		
		TheGL.glShadeModel( GL2.GL_SMOOTH );						
				
		// For the DEM theme the raster itself supplies the heights and TheElevationLayer is not
		// used.
		if( TheTheme == STTheme.DEM ) {
						
			AddDEMLayer( TheGL, TheRaster, ZOffset, ZMulitplier );
			
		} else {								
								
			// Without an elevation layer the texture lies flat at ZOffset; with one, its corners
			// follow the sampled heights.
			if( TheElevationLayer == null ) {
								
				AddTextureLayerWithoutElevations( TheGL, TheRaster, TheElevationLayer, ZOffset, ZMulitplier );								
				
								
			} else {									
																		
				AddTextureLayerWithElevations( TheGL, TheRaster, TheElevationLayer, ZOffset, ZMulitplier );												
										
										
			}					
			
		}		
			
	}
	
	/**
	 * Same two-triangle textured quad as the private version, but each corner is given as a full
	 * point with X, Y and Z at indices 0, 1 and 2, so the quad need not be axis-aligned. Every
	 * corner array needs at least three entries.
	 */
	public static void AddImageQuad( GL2 TheGL, Texture TheTexture, double[] TopLeft, double[] TopRight, double[] BottomRight, double[] BottomLeft, float TextureLeft, float TextureRight, float TextureTop, float TextureBottom) throws Exception {
		
		TheTexture.enable( TheGL );
		TheTexture.bind( TheGL );
		TheGL.glBegin( GL2.GL_TRIANGLES );
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );
		TheGL.glTexCoord2f( TextureRight, TextureTop );
		TheGL.glVertex3d( TopRight[0], TopRight[1], TopRight[2] );
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );
		TheGL.glTexCoord2f( TextureLeft, TextureTop );
		TheGL.glVertex3d( TopLeft[0], TopLeft[1], TopLeft[2] );				
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );
		TheGL.glTexCoord2f( TextureLeft, TextureBottom );
		TheGL.glVertex3d( BottomLeft[0], BottomLeft[1], BottomLeft[2] );
		
		TheGL.glEnd();
		
		TheGL.glBegin( GL2.GL_TRIANGLES );
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );
		TheGL.glTexCoord2f( TextureLeft, TextureBottom );
		TheGL.glVertex3d( BottomLeft[0], BottomLeft[1], BottomLeft[2] );
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );
		TheGL.glTexCoord2f( TextureRight, TextureBottom );
		TheGL.glVertex3d( BottomRight[0], BottomRight[1], BottomRight[2] );
		
		TheGL.glNormal3f( 0.0f, 0.0f, 1.0f );		
		TheGL.glTexCoord2f( TextureRight, TextureTop );
		TheGL.glVertex3d( TopRight[0], TopRight[1], TopRight[2] );		
		
		TheGL.glEnd();
		
	}	
	
}
