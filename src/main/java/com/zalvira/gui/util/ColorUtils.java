package com.zalvira.gui.util;

/**
 * Color utilties.
 */
public class ColorUtils
{
		/*
		convertRGBtoHSV
		Converts an RGB color value to HSV.
		Assumes r, g, and b are contained in the set [0, 1] and
		returns h in degrees [0, 360) (NaN when undefined),
		s and v in the set [0, 1].
		 
		@param Number r       The red color value
		@param Number g       The green color value
		@param Number b       The blue color value
		@return Array           The HSV representation
		*/
		public static void convertRGBtoHSV(float[] rgb, float[] hsv)
		{
			convertRGBtoHSV(rgb[0],rgb[1],rgb[2],hsv);
		}
		
		public static void convertRGBtoHSV( float r, float g, float b, float[] out )
		{
			// Example: r=1, g=0.5, b=0 gives v=1, s=1 and h=0.5*60=30 degrees.
			float max = max(max(r, g), b);
				float min = min(min(r, g), b);
				float h = 0f;
				float s = 0f;
				float v = max;

			// A non-black grey also yields a NaN hue: d is 0, so (g-b)/d is 0/0. This matches the
			// NaN that convertHSVtoRGB requires when s is 0.
			if (max == 0.0f)
			{
				// black: no saturation and undefined hue
				s = 0.0f;
				h = Float.NaN;
			}
			else
			{
				float d = max - min;
				s = d / max;

				// When channels tie for the maximum, red is checked first, then green.
				if (r == max)
				{
					h = (g - b) / d;
				}
				else
				{
					if (g == max)
					{
						h = (b - r) / d + 2f;
					}
					else if (b == max)
					{
						h = (r - g) / d + 4f;
					}

				}

				h *= 60f;
				// Red-sector hues come out negative. For example, -0.5*60 = -30 wraps to 330.
				if (h < 0f)
				{
					h += 360f;
				}
			}
			out[0] = h;
			out[1] = s;
			out[2] = v;
		}
		
		public static void convertHSVtoRGB( float[] hsv, float[] out )
		{
			convertHSVtoRGB(hsv[0],hsv[1],hsv[2],out);
		}
		
		public static void convertHSVtoRGB( float h, float s, float v, float[] out )
		{
			/**
			 * convertHSVtoRGB
			 * Converts an HSV color value to RGB.
			 * Assumes h is in degrees [0, 360] (NaN when s is zero),
			 * s and v are contained in the set [0, 1] and
			 * returns r, g, and b in the set [0, 1].
			 *
			 * @param Number h       The hue
			 * @param Number s       The saturation
			 * @param Number v       The value
			 * @return Array           The RGB representation
			 */
			
			float r = 0f;
			float g = 0f;
			float b = 0f;
			
			if( s == 0.0f )
			{
				// achromatic (grey)
				if( !Float.isNaN(h) )
				{
					// With s at zero the hue must be NaN, the value convertRGBtoHSV produces for
					// greys.
					throw new IllegalArgumentException( "Invalid h (it has a value) value when s is zero" );
				}
				r = v;
				g = v;
				b = v;
			}
			else
			{
				// Mapping 360 to 0 keeps the sector index within 0..5. Any hue outside [0, 360]
				// reaches the default case and yields black.
				if(h == 360.0f) h = 0.0f;
				h /= 60.0f;
				// Example: h=90, s=1, v=1 gives i=1, f=0.5, p=0, q=0.5, so rgb=(0.5, 1, 0).
				int i = (int)Math.floor( h );
				float f = h - i;		// fractional part of h
				float p = v * ( 1.0f - s );
				float q = v * ( 1.0f - s * f );
				float t = v * ( 1.0f - s * ( 1.0f - f ));
				
				switch( i )
				{
					case 0:
					{
						r = v;
						g = t;
						b = p;
						break;
					}
					case 1:
					{
						r = q;
						g = v;
						b = p;
						break;
					}
					case 2:
					{
						r = p;
						g = v;
						b = t;
						break;
					}
					case 3:
					{
						r = p;
						g = q;
						b = v;
						break;
					}
					case 4:
					{
						r = t;
						g = p;
						b = v;
						break;
					}
					case 5:
					{
						r = v;
						g = p;
						b = q;
						break;
					}
					default:
						break;
				}
			}
			
			out[0] = r;
			out[1] = g;
			out[2] = b;
		}
		
		private static float max(float a, float b)
		{
			return a > b? a:b;
		}
		
		private static float min(float a, float b)
		{
			return a < b? a:b;
		}
		
		/**
		* Convert RGB to YUV
		*
		* @param rgb source float[3]
		* @param yuv target float[3]
		*/
		public static void convertRGBtoYUV(float[] rgb, float[] yuv)
		{
			float R=rgb[0];
			float G=rgb[1];
			float B=rgb[2];
			// Luma weights 0.299, 0.587 and 0.114 sum to 1. For inputs in [0, 1], U and V stay
			// within about [-0.5, 0.5].
			yuv[0]=0.299f*R+0.587f*G+0.114f*B;
			yuv[1]=-0.169f*R-0.331f*G+0.5f*B;
			yuv[2]=0.5f*R-0.419f*G-0.081f*B;
		}
		
		/**
		* Convert YUV to RGB
		*
		* @param yuv source float[3]
		* @param rgb target float[3]
		*/
		public static void convertYUVtoRGB(float[] yuv, float[] rgb)
		{
			float Y=yuv[0];
			float U=yuv[1];
			float V=yuv[2];
			float R=Y+1.402f*V;
			float G=Y-0.344f*U-0.714f*V;
			float B=Y+1.772f*U;
			rgb[0]=R;
			rgb[1]=G;
			rgb[2]=B;
		}
		
		/**
		* Convert RGB to YIQ
		*
		* @param rgb source float[3]
		* @param yiq target float[3]
		*/
		public static void convertRGBtoYIQ(float[] rgb, float[] yiq) //Y0..1, I=-0.5957..0.5957, Q=-0.5226..0.5226
		{
			float R=rgb[0];
			float G=rgb[1];
			float B=rgb[2];
			yiq[0]=0.299f*R+0.587f*G+0.114f*B;
			yiq[1]=0.596f*R-0.274f*G-0.322f*B;
			yiq[2]=0.212f*R-0.523f*G+0.311f*B;
		}
		
		/**
		* Convert YIQ to RGB
		*
		* @param yiq source float[3]
		* @param rgb target float[3]
		*/
		public static void convertYIQtoRGB(float[] yiq, float[] rgb)
		{
			float Y=yiq[0];
			float I=yiq[1];
			float Q=yiq[2];
			float R=Y+0.956f*I+0.621f*Q;
			float G=Y-0.272f*I-0.647f*Q;
			float B=Y-1.105f*I+1.702f*Q;
			rgb[0]=R;
			rgb[1]=G;
			rgb[2]=B;
		}
}
