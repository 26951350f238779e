/*
 * Renders a textured unit sphere with OpenGL ES 2.0 as a GLSurfaceView renderer. The constructors
 * build the sphere's vertex and texture buffers and obtain the picture either from a drawable or
 * from a background download. onSurfaceCreated compiles the shaders and must run before
 * onDrawFrame, which uploads the picture once it exists and draws with a camera chosen by moshi.
 * xAngle, yAngle, zoom and moshi are volatile, so another thread can change them between frames.
 */
package com.example.ball;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

/**
 * 贴图球（OpenGL ES 2.0）：普通模式眼睛在球心向外看，鱼眼模式眼睛退到球后部、视角更大；
 * 没设模式时（首页）从球外看一个转动的球。xAngle、yAngle 转球，zoom 放大（视角 / zoom）。
 */
public class Ball implements GLSurfaceView.Renderer {

	private static final String TAG = "Ball";
	/**
	 * The shaders only multiply each position by one matrix and sample one texture, so there is no
	 * lighting.
	 */
	private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;"
			+ "attribute vec3 aPosition;attribute vec2 aTexCoor;varying vec2 vTexCoor;"
			+ "void main(){gl_Position=uMVPMatrix*vec4(aPosition,1.0);vTexCoor=aTexCoor;}";
	private static final String FRAGMENT_SHADER = "precision mediump float;"
			+ "uniform sampler2D sTexture;varying vec2 vTexCoor;"
			+ "void main(){gl_FragColor=texture2D(sTexture,vTexCoor);}";
	/**
	 * 36 slices by 18 stacks, two triangles per cell: 36*18*6 = 3888 vertices, drawn without an
	 * index buffer.
	 */
	private static final int SLICES = 36, STACKS = 18;

	public volatile float xAngle = 0;// 绕x轴转的角度
	public volatile float yAngle = 0;// 绕y轴转的角度
	public volatile float zoom = 1;// 放大倍数 [1, 4)
	public volatile int moshi = 0;// 1普通 2鱼眼 （0 首页：球外看）
	/**
	 * Read only in onSurfaceChanged, so a new value takes effect the next time the surface size
	 * changes.
	 */
	public int viewportOffset = 0;// 视口左边的偏移

	/**
	 * Volatile because the download thread writes it and the GL thread reads it.
	 */
	private volatile Bitmap picture;// 贴图（下载完成前为 null）
	/**
	 * Touched only on the GL thread; true once the picture is in textureId.
	 */
	private boolean uploaded;
	private FloatBuffer vertexBuffer, texBuffer;
	private int vertexCount;
	private int program, textureId, aPosition, aTexCoor, uMVPMatrix, sTexture;
	private float ratio = 1;
	private float[] projection = new float[16], view = new float[16], model = new float[16],
			temp = new float[16], mvp = new float[16];

	// 用资源图片贴图
	public Ball(Context context, int drawableId) {
		buildSphere();
		picture = BitmapFactory.decodeResource(context.getResources(), drawableId);
	}

	// 用网络图片（全景图）贴图，后台下载（调用处 type 都是 1）
	public Ball(Context context, String url, int type) {
		// picture stays null until the download finishes, and until then each frame is only
		// cleared.
		buildSphere();
		download(url);
	}

	private void buildSphere() {
		vertexCount = SLICES * STACKS * 6;
		float[] pos = new float[vertexCount * 3];
		float[] tex = new float[vertexCount * 2];
		int p = 0, t = 0;
		for (int i = 0; i < STACKS; i++) {
			for (int j = 0; j < SLICES; j++) {
				// 每格两个三角形，角点为 (纬度下标, 经度下标)
				int[][] corners = { { i, j }, { i + 1, j }, { i + 1, j + 1 },
						{ i, j }, { i + 1, j + 1 }, { i, j + 1 } };
				for (int[] c : corners) {
					// Row 0 maps to latitude +90° (y = 1) and row 18 to -90°; column j maps to
					// longitude 2πj/36, so column 36 lands on column 0's position but with u = 1,
					// keeping the texture seamless.
					double lat = Math.PI / 2 - Math.PI * c[0] / STACKS;
					double lon = 2 * Math.PI * c[1] / SLICES;
					pos[p++] = (float) (Math.cos(lat) * Math.sin(lon));
					pos[p++] = (float) Math.sin(lat);
					// At longitude 0 on the equator the vertex is (0, 0, -1), straight ahead of a
					// camera looking down -z.
					pos[p++] = (float) (-Math.cos(lat) * Math.cos(lon));
					tex[t++] = (float) c[1] / SLICES;
					// u follows longitude from 0 to 1 and v goes from 0 at the north pole to 1 at
					// the south, so the bitmap's top row wraps the top of the sphere.
					tex[t++] = (float) c[0] / STACKS;
				}
			}
		}
		vertexBuffer = toBuffer(pos);
		texBuffer = toBuffer(tex);
	}

	private static FloatBuffer toBuffer(float[] data) {
		// GL reads vertex data outside the Java heap, hence a direct buffer in native byte order;
		// resetting position to 0 makes glVertexAttribPointer start at the first float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(data).position(0);
		return buffer;
	}

	private void download(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					byte[] data = out.toByteArray();
					// 缩到宽不超过 2048，免得超出纹理大小
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// This first pass decodes only the size; the loop then doubles inSampleSize
					// until the width fits. A 5000-pixel width gives 2500 at 2, then 1250 at 4, so
					// 4 is used.
					BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = 1;
					while (opts.outWidth / opts.inSampleSize > 2048) {
						opts.inSampleSize *= 2;
					}
					picture = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
					if (picture == null) {
						Log.w(TAG, "not a picture: " + url);
					}
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + url, e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0, 0, 0, 1);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		aPosition = GLES20.glGetAttribLocation(program, "aPosition");
		aTexCoor = GLES20.glGetAttribLocation(program, "aTexCoor");
		uMVPMatrix = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		sTexture = GLES20.glGetUniformLocation(program, "sTexture");
		// Locations are looked up by the names used in the shader sources, so renaming a shader
		// variable means changing the string here too.
		uploaded = false;// 新的 GL 环境要重新上传贴图
	}

	private static int loadShader(int kind, String source) {
		int shader = GLES20.glCreateShader(kind);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			// A compile failure is only logged; the shader is still returned and attached.
			Log.e(TAG, GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(viewportOffset, 0, width, height);
		// Math.max keeps a zero height from dividing by zero.
		ratio = (float) width / Math.max(height, 1);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		if (!uploaded) {
			// Reading the volatile field once into a local means the null check and the upload see
			// the same bitmap.
			Bitmap bitmap = picture;
			if (bitmap == null) {
				return;// 贴图还没下载好
			}
			int[] ids = new int[1];
			GLES20.glGenTextures(1, ids, 0);
			textureId = ids[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			// Clamping keeps samples at u or v = 0 and 1 from blending with the opposite edge.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			uploaded = true;
		}
		// 普通：球心向外看；鱼眼：退到球后部，视角大；其他（首页）：球外看
		float eye = moshi == 1 ? 0f : moshi == 2 ? 0.9f : 3f;
		float fov = moshi == 1 ? 75f : moshi == 2 ? 120f : 45f;
		// The vertical angle is divided by zoom, with values below 1 treated as 1: zoom 2 in mode
		// 1 gives 37.5°. Near 0.01 allows a camera inside the sphere; far 10 reaches the back of
		// the sphere, 4 units from z = 3.
		Matrix.perspectiveM(projection, 0, fov / Math.max(zoom, 1f), ratio, 0.01f, 10f);
		Matrix.setLookAtM(view, 0, 0, 0, eye, 0, 0, eye - 1, 0, 1, 0);
		Matrix.setIdentityM(model, 0);
		// rotateM post-multiplies, so model = Rx·Ry and each vertex is turned about y first, then
		// about x.
		Matrix.rotateM(model, 0, -xAngle, 1, 0, 0);
		Matrix.rotateM(model, 0, -yAngle, 0, 1, 0);
		if (moshi != 1 && moshi != 2) {
			Matrix.scaleM(model, 0, -1, 1, 1);// 从外面看时左右不反
		}
		Matrix.multiplyMM(temp, 0, view, 0, model, 0);
		// mvp = projection · view · model, the order the vertex shader expects.
		Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);

		GLES20.glUseProgram(program);
		GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvp, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(sTexture, 0);
		// Strides of 12 and 8 bytes are 3 and 2 floats per vertex, matching the packing in
		// buildSphere.
		GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
		GLES20.glEnableVertexAttribArray(aPosition);
		GLES20.glVertexAttribPointer(aTexCoor, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
		GLES20.glEnableVertexAttribArray(aTexCoor);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vertexCount);
	}
}
